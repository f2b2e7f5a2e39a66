/*
 * Base for app systems that guards creation and destruction with a created flag. onCreate runs
 * doOnCreate until it returns true, and onDestroy clears the flag before running doOnDestroy once.
 * The other lifecycle hooks do nothing by default.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

public abstract class BaseSystem implements IAppSystem {

	boolean created = false;
	
	@Override
	public boolean isAutoInit() {
		return true;
	}

	@Override
	public final void onCreate(Context ctx) throws Exception {
		if(!created) {
			created = doOnCreate(ctx);
		}
	}

	@Override
	public final void onDestroy(Context ctx) throws Exception {
		if(created) {
			created = false;
			doOnDestroy(ctx);
		}
	}

	@Override
	public void onStart(Context ctx) throws Exception { }

	@Override
	public void onStop(Context ctx) throws Exception { }

	@Override
	public void onPause(Context ctx) throws Exception { }

	@Override
	public void onResume(Context ctx) throws Exception { }

	protected abstract boolean doOnCreate(Context ctx) throws Exception;

	protected void doOnDestroy(Context ctx) throws Exception { }

}
