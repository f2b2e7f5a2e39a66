package com.cyvotia.app520845.orm;

public interface IEntity<I> {
	
	/**
	 * Values returned by getStatus.
	 */
	public static final int STATUS_NEW = 0;
	public static final int STATUS_DELETED = 1;
	
	/**
	 * Get the unique identifier for this entity
	 * @return Unique identifier for this specific entity
	 */
	I getIdentifier();
	
	int getStatus();
}
