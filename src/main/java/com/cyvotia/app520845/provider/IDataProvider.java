/*
 * Loads data of type T for a providable into result R, with init/destroy hooks.
 */
package com.cyvotia.app520845.provider;

import android.content.Context;

import com.cyvotia.app520845.event.ICallback;

public interface IDataProvider<T, P extends IProvidable, R extends IProviderResult<T>> {
    void init(Context context);
    R getData(Context context, P providable, ICallback<?> callback);
    void destroy(Context context);
}
