package com.sollelia.model;

/**
 * A request to join a tribe, as GetTribeJoinApplicationRequest fills it: id is the application id,
 * count the applicant's user id, name, size (sex), path (head photo), version (training level),
 * checksum (join reason), flags (application status) and mimeType (date).
 */
public class FileEntry {
    int id;
    int count;
    String name;
    int size;
    String path;
    int version;
    String checksum;
    int flags;
    String mimeType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
