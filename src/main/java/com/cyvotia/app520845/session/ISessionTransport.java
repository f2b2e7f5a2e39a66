/*
 * Contract for delivering a Session; returns whether delivery succeeded.
 */
package com.cyvotia.app520845.session;

import android.content.Context;

public interface ISessionTransport {

	boolean send(Context context, Session session) throws Exception;

}
