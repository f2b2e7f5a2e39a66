/*
 * Counters EntityMerger.merge fills: processed items and created, updated, deleted counts.
 */
package com.cyvotia.app520845.orm;

public final class MergeResult
{
	public int processed;
	public int created;
	public int updated;
	public int deleted;
}
