/*
 * Carries an article's text, display attributes, counters and publication state as fields set and
 * read through accessor pairs. Each setter overwrites one field and each getter returns it
 * unchanged, so no field is derived from another and call order does not matter. Values are stored
 * exactly as passed, with no trimming, range checks or null handling.
 */
package com.sollelia.model;

public class ArticleDraft {

	/**
	 * published and publishedAt are separate: setPublished(true) leaves publishedAt at 0 unless
	 * setPublishedAt is also called, and the reverse holds too.
	 */
	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setReadingTime(int readingTime) {
		this.readingTime = readingTime;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * wordCount and readingTime are stored independently of the text; setBody with a 300-word text
	 * leaves wordCount at 0 until setWordCount is called.
	 */
	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	/**
	 * views and likes are overwritten, not accumulated: setViews(5) after setViews(3) leaves 5.
	 */
	public void setViews(int views) {
		this.views = views;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public long getPublishedAt() {
		return publishedAt;
	}

	public int getRating() {
		return rating;
	}

	public String getSlug() {
		return slug;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getAuthor() {
		return author;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public int getReadingTime() {
		return readingTime;
	}

	public String getCategory() {
		return category;
	}

	public int getWordCount() {
		return wordCount;
	}

	public String getTag() {
		return tag;
	}

	public int getPriority() {
		return priority;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public String getHeadline() {
		return headline;
	}

	public int getViews() {
		return views;
	}

	public int getLikes() {
		return likes;
	}

	public boolean isPublished() {
		return published;
	}

	public boolean isFeatured() {
		return featured;
	}

	/**
	 * These package-private fields default to null, 0, false or 0L on a new instance, so an unset
	 * String getter such as getTitle returns null.
	 */
	String title;
	String body;
	String category;
	int wordCount;
	int readingTime;
	String tag;
	int priority;
	String thumbnail;
	String editor;
	int revision;
	String headline;
	int views;
	int likes;
	boolean published;
	int rating;
	long publishedAt;
	String slug;
	boolean featured;
	String coverImage;
	String author;
	int sortIndex;
	long createdAt;
	String summary;
	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setPublishedAt(long publishedAt) {
		this.publishedAt = publishedAt;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}
}
