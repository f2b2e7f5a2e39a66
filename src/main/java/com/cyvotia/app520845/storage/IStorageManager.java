/*
 * Contract for choosing the directory where the app keeps its cached files.
 */
package com.cyvotia.app520845.storage;

import android.content.Context;

import java.io.File;

public interface IStorageManager {
	public File getAppStoragePath(Context ctx);
}
