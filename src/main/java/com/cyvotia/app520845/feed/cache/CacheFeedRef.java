/*
 * Holds one cached feed keyed by URL and fills it either by parsing a stored file with the cache
 * provider's reader or by asking the provider itself. Both load paths assign the feed field and
 * return a Result code, and they count success only for a non-null feed with at least one entry.
 * Removal drops the feed before the superclass handles the rest, and save writes nothing but
 * reports success. The owning FeedCache must be set before any load, because both loaders reach
 * the provider through it.
 */
package com.cyvotia.app520845.feed.cache;

import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.cache.Result;
import com.cyvotia.app520845.cache.remote.RemoteCachePersistable;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.event.ICallback;
import com.cyvotia.app520845.feed.IFeedRef;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.feed.provider.FeedProviderResult;
import com.cyvotia.app520845.systems.LogSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public class CacheFeedRef extends RemoteCachePersistable implements IFeedRef {

	private String section; 
	
	private FeedCache cache;
	private Feed feed;
	
	public Feed getFeed() {
		return feed;
	}
	
	/**
	 * A feed counts as loaded once any feed object is held, even an empty one that the loader
	 * reported as not found.
	 */
	public boolean isDataLoaded(Context context) {
		return feed!=null;
	}

	public boolean onRemove(Context context, boolean reclaim) {
		feed = null;
		return super.onRemove(context, reclaim);
	}
	public boolean save(Context context) throws Exception {
		return true; 
	}

	/**
	 * Parses the stored file for this URL and returns RESULT_SUCCESS_FILE, RESULT_SUCCESS_EXPIRED,
	 * or a failure code that depends on the exception type; the callback is not used on this path.
	 */
	protected <T> int loadFromLocalStore(Context context, ICallback<T> callback) {
		int result = Result.RESULT_FAIL_NOT_FOUND;
		
		File storedFile = getFile(context); 
		
		LogSystem.getLogger().debug("Loading feed from [" + storedFile.getAbsolutePath() + "]");
		if (storedFile.exists()) {
			InputStream stream = null; 
			
			try {
				stream = new FileInputStream(storedFile);
			
				feed = cache.getFeedProvider().getReader().read(url, stream);
				
				if(feed != null && feed.getEntries() != null 
						&& feed.getEntries().size() > 0) {
					result = Result.RESULT_SUCCESS_FILE; 
					
					// A missing or non-positive feed.max.life (default -1) turns expiry off. For
					// example, a max life of 3600000 ms and a file last modified 4000000 ms ago
					// gives an age above the limit, so the result becomes EXPIRED.
					long maxAgeMillis = SystemManager.getInstance().getConfigSystem().getSysConfig().getLongProperty("feed.max.life", -1L);
					
					if (maxAgeMillis > 0) {
						long lastModified = storedFile.lastModified(); 
						long age = System.currentTimeMillis() - lastModified;
						
						// stored copy is older than the configured maximum feed life
						if (age > maxAgeMillis) {
							result = Result.RESULT_SUCCESS_EXPIRED; 						
						}
					}
				} else {
					// A null or entry-less parse result still replaces the feed field but is
					// reported as not found.
					result = Result.RESULT_FAIL_NOT_FOUND; 
				}
				
			} catch (FileNotFoundException e) {
				result = Result.RESULT_FAIL_NOT_FOUND;
				
				ErrorHandler.handleException(e);
	
			} catch (SAXException e) {
				result = Result.RESULT_FAIL_BAD_FEED;
	
				ErrorHandler.handleException(e);
	
			} catch (DOMException e) {
				result = Result.RESULT_FAIL_BAD_FEED;
	
				ErrorHandler.handleException(e);		
	
			} catch (ParserConfigurationException e) {
				result = Result.RESULT_FAIL_INTERNAL_ERROR;
	
				ErrorHandler.handleException(e);
	
			} catch (IOException e) {
				result = Result.RESULT_FAIL_IO_ERROR;
	
				ErrorHandler.handleException(e);
	
			} catch(Exception e) {
				result = Result.RESULT_FAIL_UNKNOWN;
	
				ErrorHandler.handleException(e);
	
			} finally {
				// The stream is closed on every path, and a failed close is only reported, so it
				// leaves the load result unchanged.
				if(stream != null) {
					try {
						stream.close();
						stream = null; 
					} catch (IOException e) {
						ErrorHandler.handleException(e);
					} 
				}
			}
			
		} else {
			LogSystem.getLogger().debug("File [" + storedFile.getAbsolutePath() + "] does not exist");
		}

		return result;
	}

	/**
	 * Asks the provider for data, passing this ref and the callback. The provider's own result
	 * code stands unless data comes back, in which case the entry count decides between success
	 * and bad feed.
	 */
	protected <T> int loadFromProvider(Context context, ICallback<T> callback) {
		int retVal;
		
		if (cache.getFeedProvider() != null) {

			FeedProviderResult result = cache.getFeedProvider().getData(context, this, callback); 
			retVal = result.getResult(); 
			
			// When the provider returns no data, the feed loaded earlier is kept.
			if(result.getData() != null) {
				feed = result.getData();
				
				if(feed != null && feed.getEntries() != null 
						&& feed.getEntries().size() > 0) {
					retVal = Result.RESULT_SUCCESS; 
				} else {
					retVal = Result.RESULT_FAIL_BAD_FEED;
				}
			}
		} else {
			retVal = Result.RESULT_FAIL_NO_PROVIDER; 
		}

		return retVal;
	}

	public final FeedCache getCache() {
		return cache;
	}

	protected final void setCache(FeedCache cache) {
		this.cache = cache;
	}	
	
	public final String getSection() {
		return section;
	}
	
	public final void setSection(String section) {
		this.section = section;
	}
}
