/*
 * A null-safe emptiness check for maps, in which null counts as empty.
 */
package com.cyvotia.app520845.util;

import java.util.Map;

public final class EmptyUtil {

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
