package com.cyvotia.app520845.session;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files that sessions are saved in.
 */
public class SessionFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		// Only the name prefix is checked; a directory named that way passes too.
		return file.getName().startsWith("session_");
	}
}
