package com.cyvotia.app520845.feed.components;

import com.cyvotia.app520845.orm.IEntity;
import com.cyvotia.app520845.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stored feed; its database key is the generated id, while getIdentifier returns the url.
 */
@DatabaseTable(tableName="Feed")
public class Feed implements IEntity<String> {
	@DatabaseField
	private String title;
	@DatabaseField
	private Date lastUpdated, publicationDate;
	@DatabaseField
	private String url, baseUrl;
	@DatabaseField(generatedId=true)
	private Integer id;
	@DatabaseField
	private String feedId;
	@DatabaseField(canBeNull=false)
	private int status = 0;
	// The list of entries in the feed
	private List<Entity> entries;
	// The entries in the feed, indexed by url
	private Map<String, Entity> idMap;

	
	/**
	 * @return the entries
	 */
	public final List<Entity> getEntries() {
		return entries;
	}

	/**
	 * @param entries the entries to set
	 */
	public final void setEntries(List<Entity> entries) {
		this.entries = entries;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return the date
	 */
	public final Date getPublicationDate() {
		return publicationDate;
	}

	/**
	 * @param date the date to set
	 */
	public final void setPublicationDate(Date date) {
		this.publicationDate = date;
	}
/**
	 * @return the feed url
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @param uri the url to set
	 */
	public final void setUrl(String uri) {
		this.url = uri;
	}
	
	/**
	 * @return id
	 */
	public final Integer getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public final void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the feedId
	 */
	public final String getFeedId() {
		return feedId;
	}

	/**
	 * @param feedId
	 */
	public final void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	@Override
	public final int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getIdentifier() {
		return url;
	}

	/**
	 * @return the baseUrl
	 */
	public final String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * @param baseUrl the baseUrl to set
	 */
	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * @return the lastUpdated
	 */
	public final Date getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * @param lastUpdated the lastUpdated to set
	 */
	public final void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	/**
	 * Returns null rather than throwing when there are no entries or the index is past the end; a
	 * negative index still throws.
	 */
	public final Entity get(int location) {
		return (entries == null || entries.size() <= location) ? null : entries.get(location);
	}
	
	/**
	 * Get the entry with the specified url.
	 * @param uri
	 * @return the entry, or null if no entry with this url is in the feed
	 */
	public final Entity findByUrl(String uri) {
		return idMap == null ? null : idMap.get(uri);
	}
	
	/**
	 * Synchronized so concurrent adds do not race on creating the list and map. Entries with an
	 * empty url are listed but not indexed, and a repeated url replaces the earlier indexed entry
	 * while both stay in the list.
	 */
	public synchronized void addItem(Entity rssItem) {
		if(this.entries == null) {
			this.entries = new LinkedList<Entity>();
		}
		this.entries.add(rssItem);
		if(!StringUtils.isEmpty(rssItem.getUrl())) {
			if(idMap == null) {
				idMap = new TreeMap<String, Entity>();
			}
			idMap.put(rssItem.getUrl(), rssItem);
		}
	}
}
