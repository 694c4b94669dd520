/*
 * Describes a media file by location, format and encoding values held in package-private fields.
 * Setters store each value as given, with no check that mimeType, codec and container agree or
 * that bitrate, frameRate and sizeKb are positive.
 */
package com.sollelia.model;

public class MediaAsset {

	public String getUrl() {
		return url;
	}

	public int getChannels() {
		return channels;
	}

	public String getFileName() {
		return fileName;
	}

	int bitrate;
	String codec;
	String altText;
	String mimeType;
	int channels;
	String url;
	String caption;
	/**
	 * sizeKb holds whatever whole number the caller passes; no conversion from another unit
	 * happens here.
	 */
	int sizeKb;
	int frameRate;
	String container;
	String fileName;
	public void setUrl(String url) {
		this.url = url;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setAltText(String altText) {
		this.altText = altText;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSizeKb(int sizeKb) {
		this.sizeKb = sizeKb;
	}
}
