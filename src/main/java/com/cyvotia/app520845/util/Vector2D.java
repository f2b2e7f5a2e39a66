package com.cyvotia.app520845.util;

/**
 * Minimally helpful vector.
 * 
 *
 */
public final class Vector2D {
	
	public int x;
	public int y;

}
