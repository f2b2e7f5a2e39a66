package com.cyvotia.app520845.feed.components;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row linking a feed to one of its entities through the feed_id and entity_id foreign
 * columns.
 */
public class FeedEntity {
	
	@DatabaseField(generatedId=true)
	private Integer id;
	@DatabaseField(foreign=true, columnName="feed_id")
	private Feed feed;
	@DatabaseField(foreign=true, columnName="entity_id")
	private Entity entity;
	
	/**
	 * No-argument constructor so the database layer can create instances when reading rows.
	 */
	public FeedEntity(){
		
	}
	
	public FeedEntity(Feed feed, Entity entity) {
		super();
		this.feed = feed;
		this.entity = entity;
	}
	/**
	 * @return the feed
	 */
	public final Feed getFeed() {
		return feed;
	}
	/**
	 * @param feed the feed to set
	 */
	public final void setFeed(Feed feed) {
		this.feed = feed;
	}
	/**
	 * @return the entity
	 */
	public final Entity getEntity() {
		return entity;
	}
	/**
	 * @param entity the entity to set
	 */
	public final void setEntity(Entity entity) {
		this.entity = entity;
	}

	/**
	 * @return the id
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
	
}
