/*
 * Persistent record of one feed item, stored through ORMLite in the Entity table with one column
 * per annotated field. The url field is the primary key and is also what getIdentifier returns, so
 * saving two items with the same url targets the same row, and Feed indexes its entries by this
 * same value. Most members are plain accessors over text fields for links, media, location and
 * author, plus dates and a non-null integer status.
 */
package com.cyvotia.app520845.feed.components;

import com.cyvotia.app520845.orm.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName="Entity")
public class Entity implements IEntity<String>  {

	@DatabaseField(id=true)
	private String url = null;  //singular url to a single feed item; this field is used to prevent dups
	@DatabaseField
	private String link = null;
	@DatabaseField
	private String title = null;
	@DatabaseField
	private String content = null;
	@DatabaseField
	private String summary = null;
	@DatabaseField
	private String thumbnailUrl = null;
	@DatabaseField
	private String imageUrl = null;
	/**
	 * The single annotation applies to both dateModified and dateCreated, so each gets its own
	 * column.
	 */
	@DatabaseField
	private Date dateModified, dateCreated;
	@DatabaseField
	private String category = null;
	@DatabaseField
	private Date pubdate = null;
	@DatabaseField
	private String playableAudioUrl = null;
	@DatabaseField
	private String playableVideoUrl = null;
	@DatabaseField
	private String playableMediaType = null;
	/**
	 * Latitude and longitude are kept as strings, so no numeric range or format is enforced here.
	 */
	@DatabaseField
	private String geoPointLat = null;
	@DatabaseField
	private String geoPointLong = null;
	@DatabaseField
	private String authorName;
	/**
	 * The column is declared not nullable, and the field is 0 on every new object until setStatus
	 * changes it.
	 */
	@DatabaseField(canBeNull=false)
	private int status = 0;
	
	/**
	 * ORMLite creates objects through this no-argument constructor before filling in the fields,
	 * so it has to stay.
	 */
	public Entity() {
		
	}

	/**
	 * Returns the same value as getUrl, which is null until setUrl is called.
	 */
	@Override
	public String getIdentifier() {
		return url;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getContent() {
		return content;
	}

	/**
	 * The value is stored as content even though the parameter is named description.
	 */
	public final void setContent(String description) {
		this.content = description;
	}

	public final String getSummary() {
		return summary;
	}

	/**
	 * Stores into summary; nothing here keeps summary and content in step.
	 */
	public final void setSummary(String shortDescription) {
		this.summary = shortDescription;
	}

	public final String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public final void setThumbnailUrl(String thumbnail) {
		this.thumbnailUrl = thumbnail;
	}
	
	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String image) {
		this.imageUrl = image;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * Because url is the id field, changing it on a saved item changes which row later updates
	 * address.
	 */
	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final Date getPubdate() {
		return pubdate;
	}

	public final void setPubdate(Date pubDate) {
		this.pubdate = pubDate;
	}

	public final String getPlayableAudioUrl() {
		return playableAudioUrl;
	}

	public final void setPlayableAudioUrl(String playableAudioUrl) {
		this.playableAudioUrl = playableAudioUrl;
	}
	public final String getPlayableVideoUrl() {
		return playableVideoUrl;
	}

	public final void setPlayableVideoUrl(String playableVideoUrl) {
		this.playableVideoUrl = playableVideoUrl;
	}

	public final String getPlayableMediaType() {
		return playableMediaType;
	}

	public final void setPlayableMediaType(String playableMediaType) {
		this.playableMediaType = playableMediaType;
	}

	/**
	 * @return the geoPointLat
	 */
	public final String getGeoPointLat() {
		return geoPointLat;
	}

	/**
	 * @param geoPointLat the geoPointLat to set
	 */
	public final void setGeoPointLat(String geoPointLat) {
		this.geoPointLat = geoPointLat;
	}

	/**
	 * @return the geoPointLong
	 */
	public final String getGeoPointLong() {
		return geoPointLong;
	}

	/**
	 * @param geoPointLong the geoPointLong to set
	 */
	public final void setGeoPointLong(String geoPointLong) {
		this.geoPointLong = geoPointLong;
	}

	/**
	 * @return the authorName
	 */
	public final String getAuthorName() {
		return authorName;
	}

	/**
	 * @param authorName the authorName to set
	 */
	public final void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/**
	 * @return the link
	 */
	public final String getLink() {
		return link;
	}

	/**
	 * @param link the link to set
	 */
	public final void setLink(String link) {
		this.link = link;
	}

	/**
	 * Implements IEntity together with getIdentifier.
	 */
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

	/**
	 * @return the dateModified
	 */
	public final Date getDateModified() {
		return dateModified;
	}

	/**
	 * @param dateModified the dateModified to set
	 */
	public final void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	/**
	 * @return the dateCreated
	 */
	public final Date getDateCreated() {
		return dateCreated;
	}

	/**
	 * @param dateCreated the dateCreated to set
	 */
	public final void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}
	
}
