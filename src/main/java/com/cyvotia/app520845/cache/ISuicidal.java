package com.cyvotia.app520845.cache;

/**
 * Represents a class that is suicidal.  Before
 * using a suicidal class, you should check
 * to see if it is "dead".  If it is dead, it
 * should not be used.
 * 
 *
 */
public interface ISuicidal
{
	
	 /**
     * @return true, if the object is dead
     */
    public boolean isDead();

}
