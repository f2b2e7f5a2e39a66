package com.cyvotia.app520845.util;

import android.view.View;

public final class UIUtils {

	/**
	 * The lowest positive id that no view under parent uses.
	 */
	public static int getNextViewId(View parent) {
		int id = 1;
		// Counts up from 1 and walks the whole tree on each step. Example: with ids 1 and 2 taken,
		// 3 is returned.
		while (parent.findViewById(id) != null) {
			id++;
		}
		return id;
	}
}
