/*
 * Keeps the stored entries of one Feed in step with newly downloaded ones. FeedManager.getAndMerge
 * builds one merger per feed and passes the downloaded entries to the merge method inherited from
 * EntityMerger. The two identifier queries report which entry urls this feed already links to, and
 * which of an incoming batch already exist in any feed. create, update and delete then write
 * through ORMLite DAOs taken from the shared open helper, each batch in one transaction. Deletion
 * only marks rows as deleted; FeedEntryPurger removes them for good later.
 */
package com.cyvotia.app520845.feed;

import android.content.Context;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.feed.components.FeedEntity;
import com.cyvotia.app520845.orm.EntityMerger;
import com.cyvotia.app520845.orm.IEntity;
import com.cyvotia.app520845.orm.SingletonOpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class FeedEntryMerger extends EntityMerger<Entity, String> {

	private Dao<Entity, String> entityDao;
	private Dao<FeedEntity, String> feedEntityDao;
	
	/**
	 * The feed that every created entry is linked to, and whose id limits getAllIdentifiers.
	 */
	private Feed feed;
	/**
	 * Wraps the helper's connection source so each batch method can run as a single transaction.
	 */
	private TransactionManager tx;
	private OrmLiteSqliteOpenHelper helper;
	/**
	 * Passed to queryRaw when the SQL has no placeholders, as in getMatchingIdentifiers.
	 */
	private static final String[] EMPTY_ARGS = new String[] {};
	
	public FeedEntryMerger(Context context,  Feed feed) throws SQLException {
		super();
		helper = SingletonOpenHelperManager.getInstance().getHelper(context);
		entityDao = helper.getDao(Entity.class);
		feedEntityDao = helper.getDao(FeedEntity.class);
		this.feed = feed;
		tx = new TransactionManager(helper.getConnectionSource());
	}

	/**
	 * Returns the urls of every entry joined to this feed through FeedEntity, including those
	 * marked deleted, as a sorted set with duplicates collapsed. If the query fails it reports the
	 * error and returns null.
	 */
	@Override
	public Collection<String> getAllIdentifiers() {		
		final String query = "SELECT E.url FROM Entity E INNER JOIN FeedEntity FE ON FE.entity_id = E.url INNER JOIN Feed F ON F.id = FE.feed_id WHERE F.id=?";
		String[] args = new String[] { String.valueOf( feed.getId() ) };
		Set<String> identifiers = null;
		
		GenericRawResults<String[]> result = null;
		try {
            result = entityDao.queryRaw(query, args);
			identifiers = new TreeSet<String>();
			List<String[]> resultList = result.getResults();
			for ( String[] row : resultList ) {
				identifiers.add( row[0] );
			}
		} catch (SQLException e) {
			ErrorHandler.handleException(e);
		} finally {
			try {
                // The raw results are closed even when reading them failed; a failure to close is
                // reported but does not change the returned value.
                if ( result != null ) { 
                	result.close();
                }
            } catch (SQLException e) {
                ErrorHandler.handleException(e);
            }
        }
		return identifiers;
	}

	/**
	 * Returns which urls of the given entries already exist in the Entity table, whatever feed
	 * they belong to. Null input, an empty collection or a failed query all give null rather than
	 * an empty set.
	 */
	@Override
	public Collection<String> getMatchingIdentifiers(Collection<Entity> updatedData) {
		Set<String> matches = null;
		GenericRawResults<String[]> result = null;
		if ( updatedData != null && updatedData.size() > 0 ) {
			try {				
				StringBuilder query = new StringBuilder();
				// The urls go into the SQL as literals instead of bound arguments, so the list can
				// be any length; entries "a" and "it's" give IN ('a','it''s').
				query.append("SELECT E.url FROM Entity E WHERE E.url IN (");
				int i = 0;
				for ( Entity e : updatedData ) {
					if ( i > 0 ) {
						query.append(",");
					}
					query.append("'");
					// quotes are doubled so a url cannot end the literal early.
					query.append( String.valueOf( e.getUrl() ).replace("'", "''") );
					query.append("'");
					i++;
				}
				query.append(")");
                result = entityDao.queryRaw(query.toString(), EMPTY_ARGS);
				matches = new TreeSet<String>();
				List<String[]> resultList = result.getResults();
				for ( String[] row : resultList ) {
					matches.add(row[0]);
				}
				
			} catch (SQLException e) {
				ErrorHandler.handleException(e);
			} finally {
				try {
	                if ( result != null ) { 
	                	result.close();
	                }
	            } catch (SQLException e) {
	                ErrorHandler.handleException(e);
	            }
	        }
		}
		return matches;
	}

	/**
	 * Saves each entry with a new modified date and returns how many saves touched exactly one
	 * row; null input returns 0.
	 */
	@Override
	public int update(final Collection<Entity> data) {
		int success = 0;
		if ( data != null ) {
			try {
				// callInTransaction commits only if call returns normally. Any exception rolls the
				// whole batch back, is reported below, and leaves the result at 0.
				success = tx.callInTransaction(new Callable<Integer>() {

			        public Integer call() throws Exception {
            			boolean localSuccess = false;
            			int localSuccessCount = 0;
            			// Dates start from the current time and step one second per entry in
            			// iteration order, so three entries saved at 10:00:00 get 10:00:01,
            			// 10:00:02 and 10:00:03.
            			Calendar cal = Calendar.getInstance();
            			for ( Entity e : data ) {

            				// Bump up the seconds for this value, our update date can easily clash if we don't.
            				cal.add(Calendar.SECOND, 1);
            				e.setDateModified( cal.getTime() );
            				
            				// update our entry.
            				localSuccess = entityDao.update( e ) == 1;
            				
            				// increment our count.
            				if ( localSuccess ) {
            					localSuccessCount++;
            				}
            			}
            			return localSuccessCount;
			        }
				});
			} catch (SQLException e) {
				ErrorHandler.handleException(e);			
			}
		}
		
		return success;
	}

	/**
	 * Inserts each entry with a staggered creation date, then links it to this feed with a new
	 * FeedEntity row. An entry is counted only when both inserts report one row.
	 */
	@Override
	public int create(final Collection<Entity> data) {
		int success = 0;
		if ( data != null ) {
			try {
				success = tx.callInTransaction(new Callable<Integer>() {

			        public Integer call() throws Exception {
            			boolean localSuccess = false;
            			int localSuccessCount = 0;
            			Calendar cal = Calendar.getInstance();
            			
            			for ( Entity e : data ) {
            				// Bump up the seconds for this value, our update date can easily clash if we don't.
            				cal.add(Calendar.SECOND, 1);
            				e.setDateCreated( cal.getTime() );
            				
            				// create our entry.
            				localSuccess = entityDao.create( e ) == 1;
            				
            				// create our link to the feed
            				FeedEntity fe = new FeedEntity();
            				fe.setFeed(feed);
            				fe.setEntity(e);
            				
            				// return true only if we created both.
            				localSuccess = localSuccess & feedEntityDao.create(fe) == 1;
            				
            				if ( localSuccess ) {
            					localSuccessCount++;
            				}
            			}
            			return localSuccessCount;
			        }
				});
			} catch (SQLException e) {
				ErrorHandler.handleException(e);			
			}
		}
		
		return success;
	}

	/**
	 * Soft-deletes each id by setting its status to deleted and its modified date to now, all in
	 * one transaction. Ids with no stored entry are skipped, and the count includes only entries
	 * whose update touched one row.
	 */
	@Override
	public int delete(final Collection<String> ids) {
		int success = 0;
		if ( ids != null ) {
			try {
				success = tx.callInTransaction(new Callable<Integer>() {

			        public Integer call() throws Exception {
			        	
			            // this will be our end result - did one or more instances exist and get disabled.
            			int localSuccessCount = 0;
            			
            			// iterate through all of our IDs
            			for ( String id : ids ) {
            				
            				// fetch the actual record
            				boolean rowUpdated = false;
            				Entity e = entityDao.queryForId( id );
            				if ( e != null ) {
            					
            					// mark the entry as disabled.
            					e.setStatus(IEntity.STATUS_DELETED);
            					
            					// bump up the date, just to be clear.
            					e.setDateModified(new Date());
            					
            					// if we have a record and we update one.
            					if (entityDao.update( e ) == 1) {
            						rowUpdated = true;
            					} else {
            						rowUpdated = false;
            					}
            				}
            				
            				// count the entries that were updated.
            				if ( rowUpdated ) {
            					localSuccessCount++;
            				}
            			}
            			
            			return localSuccessCount;
			        }
				});
			} catch (SQLException e) {
				ErrorHandler.handleException(e);			
			}
		}
		return success;
	}

	/**
	 * Single-id form of the soft delete, run without an explicit transaction. It returns false
	 * when no entry has the id or a query fails.
	 */
	@Override
	public boolean delete(String id) {
		boolean success = false;
		try {
			Entity e = entityDao.queryForId( id );
			if ( e != null ) {
				// mark the entry as disabled.
				e.setStatus(IEntity.STATUS_DELETED);
			
				// bump up the date, just to be clear.
				e.setDateModified(new Date());
			
				// return our success value
				success = entityDao.update( e ) == 1;
			}
		} catch (SQLException e) {
			ErrorHandler.handleException(e);			
		}
		return success;
	}

}
