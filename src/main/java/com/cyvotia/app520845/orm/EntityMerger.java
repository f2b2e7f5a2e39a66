package com.cyvotia.app520845.orm;

import com.cyvotia.app520845.event.IMessageCallback;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Merger class that creates items that are in external that aren't in current, update
 * items that are in current and in external, and delete anything in internal that
 * is NOT in external:  potentially merging changes sent from external.
 * @param <E> Entity type
 * @param <I> Entity identifier type
 */
public abstract class EntityMerger <E extends IEntity<I>, I>{

	/**
	 * Perform the merge between internal and external sources as described above
	 * @param external Collection of external models that should be used as 
	 * the most up to date source if the same identifiers are used
	 * @param callback The callback used to update the loading progress
	 * @return Returns the MergeResult that provides statistics on the merge.  
	 */
	public MergeResult merge(Collection<E> external, IMessageCallback callback) {
		
		MergeResult result = new MergeResult();

		// Must return a mutable collection: entries are removed from it as external items are
		// matched.
		Collection<I> currentIds = this.getMatchingIdentifiers(external);
		Collection<I> allCurrentItemsIds = this.getAllIdentifiers();

		if(allCurrentItemsIds != null && currentIds != null)
		{
			// What remains afterwards are stored identifiers absent from external, which will be
			// deleted.
			allCurrentItemsIds.removeAll(currentIds);
		} 
		
		// This throws if getAllIdentifiers returns null. Example: 3 stale ids and 7 external items
		// give 10, so each step adds 10%.
		int totalItems = allCurrentItemsIds.size() + external.size();
		
		List<E> toBeCreated = new LinkedList<E>();
		List<E> toBeUpdated = new LinkedList<E>();
		List<I> toBeDeleted = new LinkedList<I>();
		
		// Without matches every external item is created, avoiding a contains check per item.
		if (currentIds != null && currentIds.size() > 0) {
			for (E item : external) {
				I id = item.getIdentifier();
				if (!currentIds.contains(id)) {
					toBeCreated.add(item);
				} else {
					toBeUpdated.add(item);
				}
				// Removing the id makes a later duplicate in external count as a create instead of
				// a second update.
				currentIds.remove(id);
				result.processed++;
				updateStatusMessage(result, callback, totalItems);
			}
			currentIds.clear(); 
		} else {
			for (E item : external) {
				toBeCreated.add(item);
				result.processed++;
				updateStatusMessage(result, callback, totalItems);
			}
		}
		
		/*
		 * Any items left in allCurrentItemsIds aren't in external
		 */
		if(allCurrentItemsIds.size() > 0)
		{
			for(I id : allCurrentItemsIds)
			{
				toBeDeleted.add(id);
				result.processed++;
				updateStatusMessage(result, callback, totalItems);
			}
		}

		// Creates run before updates and deletes; the count fields stay 0 for any step that is
		// skipped.
		if (toBeCreated.size() > 0) {
			result.created = this.create(toBeCreated);
		}
		
		if (toBeUpdated.size() > 0) {
			result.updated = this.update(toBeUpdated);
		}
		
		if (toBeDeleted.size() > 0) {
			result.deleted  = this.delete(toBeDeleted);
		}
		
		return result;
	}
	
	private void updateStatusMessage(MergeResult result, IMessageCallback callback, int totalItems) {
		if (callback != null) {
			// Reports progress rounded to whole percent; with totalItems 0 the loops do not run,
			// so no division happens.
			callback.onMessage("Updating..." +  String.valueOf(Math.round((float)result.processed / (float)totalItems * 100.0f)) + "%");				
		}
	}

	/**
	 * Get the identifiers that match the models passed in
	 * @param models Models to get the matching identifiers for
	 * @return Matching identifiers
	 */
	public abstract Collection<I> getMatchingIdentifiers(Collection<E> models);

	/**
	 * Get every identifier in the system.  This should be every entity in the system of that type
	 * @return All identifiers for the type in the system
	 */
	public abstract Collection<I> getAllIdentifiers();
	
	public abstract boolean delete(I id);
	
	public abstract int delete(Collection<I> ids);
	
	public abstract int update(Collection<E> entities);

	public abstract int create(Collection<E> entities);
}
