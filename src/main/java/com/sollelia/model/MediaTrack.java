/*
 * Holds one track's tags, file details and playback flags as mutable fields behind accessors, with
 * no logic between them. Setters store their argument unchanged, so a year of 0, a negative rating
 * or any disc number is kept. A fresh track has 0 for each number, null for each string, and false
 * for favorite and available.
 */
package com.sollelia.model;

public class MediaTrack {
    /**
     * A long whose unit nothing here fixes; it is separate from length, which is an int.
     */
    long startTime;
    int trackNumber;
    String artist;
    int year;
    /**
     * Written only through setLabel; this class has no getLabel, so reading it requires direct
     * field access from the same package.
     */
    String label;
    String title;
    String album;
    String comment;
    String lyrics;
    int bitrate;
    /**
     * Plain int with no scale enforced; setRating keeps any value, including negatives.
     */
    int rating;
    String genre;
    /**
     * A long, so values beyond Integer.MAX_VALUE fit here, unlike the int length and bitrate.
     */
    long fileSize;
    int discNumber;
    /**
     * Path and url are separate Strings; nothing here derives one from the other or checks either.
     */
    String path;
    int length;
    String url;
    /**
     * Both flags default to false and are set independently of each other.
     */
    boolean favorite;
    boolean available;
    String subtitle;
    String cover;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDiscNumber(int discNumber) {
        this.discNumber = discNumber;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getGenre() {
        return genre;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getAlbum() {
        return album;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getDiscNumber() {
        return discNumber;
    }

    public String getUrl() {
        return url;
    }

    public int getLength() {
        return length;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public String getArtist() {
        return artist;
    }

    public int getYear() {
        return year;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
    
}
