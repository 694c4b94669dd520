/*
 * Holds one draft as getter and setter pairs over package-private fields. No method checks,
 * converts or derives a value, so nulls and empty strings pass through unchanged. Other classes in
 * this package can also read or write the fields directly without going through the methods.
 */
package com.sollelia.model;

/**
 * A saved post draft (t_send_draft): its text, up to nine photo file paths and the forwarded
 * photo slots; every field is set directly.
 */
public class DraftInfo {
    /**
     * A long, so an epoch-millisecond value fits without overflow; the caller supplies it and no
     * clock is read here.
     */
    long timeMs;
    String content;
    /**
     * The nine photo slots are separate fields rather than an array, so code that walks them must
     * name each getter or setter in turn.
     */
    String photo1Path;
    String photo2Path;
    String photo3Path;
    String photo4Path;
    String photo5Path;
    String photo6Path;
    String photo7Path;
    String photo8Path;
    String photo9Path;
    /**
     * Kept as a String rather than a number; whoever writes it decides its format.
     */
    String forwardPhotoIndex;

    public long getTimeMs() {
        return timeMs;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns null for a slot that was never set, since the field starts out null.
     */
    public String getPhoto1Path() {
        return photo1Path;
    }

    public void setPhoto1Path(String photo1Path) {
        this.photo1Path = photo1Path;
    }

    public String getPhoto2Path() {
        return photo2Path;
    }

    public void setPhoto2Path(String photo2Path) {
        this.photo2Path = photo2Path;
    }

    public String getPhoto3Path() {
        return photo3Path;
    }

    public void setPhoto3Path(String photo3Path) {
        this.photo3Path = photo3Path;
    }

    public String getPhoto4Path() {
        return photo4Path;
    }

    public void setPhoto4Path(String photo4Path) {
        this.photo4Path = photo4Path;
    }

    public String getPhoto5Path() {
        return photo5Path;
    }

    public void setPhoto5Path(String photo5Path) {
        this.photo5Path = photo5Path;
    }

    public String getPhoto6Path() {
        return photo6Path;
    }

    public void setPhoto6Path(String photo6Path) {
        this.photo6Path = photo6Path;
    }

    public String getPhoto7Path() {
        return photo7Path;
    }

    public void setPhoto7Path(String photo7Path) {
        this.photo7Path = photo7Path;
    }

    public String getPhoto8Path() {
        return photo8Path;
    }

    public void setPhoto8Path(String photo8Path) {
        this.photo8Path = photo8Path;
    }

    public String getPhoto9Path() {
        return photo9Path;
    }

    public void setPhoto9Path(String photo9Path) {
        this.photo9Path = photo9Path;
    }

    public String getForwardPhotoIndex() {
        return forwardPhotoIndex;
    }

    /**
     * Stored as given, with no check against which photo slots hold paths.
     */
    public void setForwardPhotoIndex(String forwardPhotoIndex) {
        this.forwardPhotoIndex = forwardPhotoIndex;
    }
}
