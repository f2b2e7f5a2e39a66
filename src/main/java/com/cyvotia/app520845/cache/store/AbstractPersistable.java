/*
 * Base for persistable objects that gives init an empty default, so subclasses override it only
 * for setup.
 */
package com.cyvotia.app520845.cache.store;

import android.content.Context;

public abstract class AbstractPersistable implements IPersistable {

    public AbstractPersistable()
    {
    	super();
    }
    @Override
    public void init(Context context)
    {
    	// Override as needed
    }
}
