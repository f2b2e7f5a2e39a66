/*
 * Lifecycle contract each app system implements: create and destroy, plus start, stop, pause and
 * resume callbacks that take the current context, and an isAutoInit flag.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

public interface IAppSystem {

	public boolean isAutoInit();

	public void onCreate(Context context) throws Exception;

	public void onDestroy(Context context) throws Exception;

	public void onStart(Context context) throws Exception;

	public void onStop(Context context) throws Exception;

	public void onPause(Context context) throws Exception;

	public void onResume(Context context) throws Exception;

}
