/*
 * Permanently removes entries that are marked deleted, keeping the first maxRows of them in the
 * order the query returns them. purge reads the deleted urls with a plain SQLite cursor and
 * collects every url past the kept rows. Then, in one transaction, it deletes each url's
 * FeedEntity links and after that the Entity row itself.
 */
package com.cyvotia.app520845.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.FeedEntity;
import com.cyvotia.app520845.orm.IEntity;
import com.cyvotia.app520845.orm.SingletonOpenHelperManager;
import com.cyvotia.app520845.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public final class FeedEntryPurger {

	private Dao<Entity, String> entityDao;
	private Dao<FeedEntity, String> feedEntityDao;
	private TransactionManager tx;
	private OrmLiteSqliteOpenHelper helper;
	
	public FeedEntryPurger(Context context) throws SQLException {
		super();
		helper = SingletonOpenHelperManager.getInstance().getHelper(context);
		entityDao = helper.getDao(Entity.class);
		feedEntityDao = helper.getDao(FeedEntity.class);
		tx = new TransactionManager(helper.getConnectionSource());
	}
	
	/**
	 * Returns the number of Entity rows removed; SQL failures propagate to the caller.
	 */
	public final int purge( int maxRows ) throws SQLException {
		final String query = "SELECT E.url FROM Entity E where E.status=?";
		String[] args = new String[] { String.valueOf( IEntity.STATUS_DELETED ) };
		Set<String> identifiers = null;
		Cursor c = null;
		
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			c = db.rawQuery(query, args);
			// With fewer deleted rows than maxRows nothing is purged. Otherwise the loop moves the
			// cursor up to maxRows+1 times, which leaves it on index maxRows, the first row to
			// purge. With maxRows 2 and five rows it stops on index 2, so rows 0 and 1 are kept
			// and rows 2 to 4 are collected. With exactly maxRows rows the last move fails, the
			// cursor ends after the last row, and nothing is collected.
			if ( c.getCount() >= maxRows ) {
				// skip the first rows, they are kept.
				for ( int i = 0; i <= maxRows; i++ ) {
					if ( c.moveToNext() == false ) {
						break;
					}
				}
				if ( c.isAfterLast() == false ) {
					identifiers = new HashSet<String>();
					do {
						identifiers.add( c.getString(0) );
					} while ( c.moveToNext() );
				}
			}
			// close down the cursor.
			c.close();
			// Cleared so the finally block does not close the cursor a second time.
			c = null;
			
			// now lets do this baby in a transaction.
			int purged = 0;
			if ( identifiers != null && identifiers.size() > 0 ) {
				final Set<String> purgeUrls = identifiers;
				purged = tx.callInTransaction(new Callable<Integer>() {

					public Integer call() throws Exception {
						int purged = 0;
						for ( String id : purgeUrls ) {
							// let everyone else know.
							LogSystem.getLogger().info("FeedEntryPurger purging entry " + id);
							
							// Links are deleted before the entry, so no FeedEntity row is left
							// pointing at a removed url.
							DeleteBuilder<FeedEntity, String> deleteFeedEntityBuilder = feedEntityDao.deleteBuilder();
							deleteFeedEntityBuilder.where().eq("entity_id", id);
							PreparedDelete<FeedEntity> deleteFeedEntityQuery = deleteFeedEntityBuilder.prepare();
							feedEntityDao.delete(deleteFeedEntityQuery);
							
							DeleteBuilder<Entity, String> deleteEntityBuilder = entityDao.deleteBuilder();
							deleteEntityBuilder.where().eq("url", id);
							PreparedDelete<Entity> deleteEntityQuery = deleteEntityBuilder.prepare();
							// Only Entity deletions are added up, so the total counts entries
							// removed, not links.
							purged += entityDao.delete(deleteEntityQuery);
						}
						return purged;
					}
				});
			}
			
			return purged;
		} catch ( Throwable t ) {
			throw t;
		} finally {
			// Closes the cursor when an exception was thrown before the normal close.
			if ( c != null && c.isClosed() == false ) {
				c.close();
			}
		}
	}
}
