/*
 * Holds a large set of configuration values as mutable fields: flags, limits and sizes, times, a
 * source URL, a destination path, server and proxy names, and descriptive strings. Every member is
 * a getter or setter that stores or returns one field as given, with no defaults beyond Java's
 * zero, false and null. Nothing checks that related values agree, such as startTime before endTime
 * or retryLimit against maxRetries. Boolean getters use the get prefix, except for the two upload
 * flags at the end, which use is.
 */
package com.sollelia.model;

public class SyncSettings {
    /**
     * Fields are package-private, so any class in com.sollelia.model can read or change them
     * without the accessors.
     */
    boolean autoSave;
    /**
     * retryLimit, maxRetries and the retryOnFailure flag are three separate fields; no code here
     * makes one follow another, so setting one leaves the others as they were.
     */
    int retryLimit;
    /**
     * timeout and pollInterval carry no unit in this class; their setters store any value,
     * including 0 and negatives.
     */
    int timeout;
    /**
     * maxConnections and threadCount are unrelated ints here; neither caps the other.
     */
    int maxConnections;
    /**
     * bufferSize, cacheSize, chunkSize and batchSize are independent ints; none is checked against
     * another, so a chunk larger than the buffer is stored as given.
     */
    int bufferSize;
    int pollInterval;
    /**
     * lastSync, createdAt, startTime and endTime are longs stored as given; nothing here orders
     * them or fills them from a clock.
     */
    long lastSync;
    int cacheSize;
    int priority;
    int threadCount;
    boolean verbose;
    /**
     * A long, unlike the int sizes beside it, so it can hold values above Integer.MAX_VALUE.
     */
    long quota;
    /**
     * Flags such as dryRun start false and are only recorded; no method in this class reads one to
     * change another value.
     */
    boolean dryRun;
    int batchSize;
    boolean encrypt;
    boolean retryOnFailure;
    boolean skipHidden;
    /**
     * sourceUrl, serverName, destinationPath and proxyHost are plain Strings; nothing parses or
     * validates them, so an empty or malformed value is kept.
     */
    String sourceUrl;
    String serverName;
    String destinationPath;
    String proxyHost;
    boolean strictMode;
    boolean showProgress;
    /**
     * Plain int with no range check, so values outside 0 to 65535 are stored.
     */
    int port;
    int maxRetries;
    int chunkSize;
    long createdAt;
    int attributes;
    int owner;
    /**
     * permissions, attributes, owner, mode and state are ints whose meaning is not fixed here;
     * their setters store the raw number.
     */
    int permissions;
    String label;
    String description;
    int mode;
    /**
     * offset and fileId are longs set independently of each other and of chunkSize.
     */
    long offset;
    long fileId;
    long startTime;
    long endTime;
    boolean active;
    int state;
    /**
     * paused and active are separate flags; setting one never clears the other, so both can be
     * true at once.
     */
    boolean paused;
    /**
     * filter and template are Strings stored without parsing; nothing here checks their syntax.
     */
    String filter;
    /**
     * depth is an int with no lower bound enforced, so 0 and negatives are stored, and the
     * separate recursive flag is not checked against it.
     */
    int depth;
    boolean compress;
    boolean followLinks;
    boolean recursive;
    boolean verifyChecksum;
    /**
     * overwrite, verifyChecksum, compress and encrypt are independent flags; enabling one here has
     * no effect on the others.
     */
    boolean overwrite;
    boolean notify;
    int level;
    String template;
    boolean ignoreErrors;
    /**
     * Stored as given; nothing here relates width and height to the other settings.
     */
    int width;
    int height;
    String tag;

    public int getMode() {
        return mode;
    }

    public void setEncrypt(boolean value) {
        this.encrypt = value;
    }

    public String getTemplate() {
        return template;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getHeight() {
        return height;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getWidth() {
        return width;
    }

    public void setVerbose(boolean value) {
        this.verbose = value;
    }

    public String getTag() {
        return tag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setChunkSize(int value) {
        this.chunkSize = value;
    }

    public int getState() {
        return state;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setPort(int value) {
        this.port = value;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setMaxRetries(int value) {
        this.maxRetries = value;
    }

    public boolean getFollowLinks() {
        return followLinks;
    }

    public void setServerName(String value) {
        this.serverName = value;
    }

    public boolean getOverwrite() {
        return overwrite;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean getVerifyChecksum() {
        return verifyChecksum;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public boolean getDryRun() {
        return dryRun;
    }

    public void setShowProgress(boolean value) {
        this.showProgress = value;
    }

    public boolean getRetryOnFailure() {
        return retryOnFailure;
    }

    public void setPermissions(int value) {
        this.permissions = value;
    }

    public boolean getSkipHidden() {
        return skipHidden;
    }

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public boolean getNotify() {
        return notify;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean getEncrypt() {
        return encrypt;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean getVerbose() {
        return verbose;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean getActive() {
        return active;
    }

    public void setAutoSave(boolean value) {
        this.autoSave = value;
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public void setTimeout(int value) {
        this.timeout = value;
    }

    public boolean getIgnoreErrors() {
        return ignoreErrors;
    }

    public void setRetryLimit(int value) {
        this.retryLimit = value;
    }

    public boolean getAutoSave() {
        return autoSave;
    }

    public void setStrictMode(boolean value) {
        this.strictMode = value;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean getStrictMode() {
        return strictMode;
    }

    public void setDestinationPath(String value) {
        this.destinationPath = value;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setFollowLinks(boolean followLinks) {
        this.followLinks = followLinks;
    }

    public void setCacheSize(int value) {
        this.cacheSize = value;
    }

    public String getFilter() {
        return filter;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public int getPriority() {
        return priority;
    }

    public void setVerifyChecksum(boolean verifyChecksum) {
        this.verifyChecksum = verifyChecksum;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setDryRun(boolean value) {
        this.dryRun = value;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setRetryOnFailure(boolean value) {
        this.retryOnFailure = value;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setSkipHidden(boolean value) {
        this.skipHidden = value;
    }

    public long getQuota() {
        return quota;
    }

    public void setLastSync(long value) {
        this.lastSync = value;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setSourceUrl(String value) {
        this.sourceUrl = value;
    }

    public int getDepth() {
        return depth;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getOwner() {
        return owner;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public long getFileId() {
        return fileId;
    }

    public void setThreadCount(int value) {
        this.threadCount = value;
    }

    public long getOffset() {
        return offset;
    }

    public void setProxyHost(String value) {
        this.proxyHost = value;
    }

    public String getLabel() {
        return label;
    }

    public void setBatchSize(int value) {
        this.batchSize = value;
    }

    public String getDescription() {
        return description;
    }

    public void setBufferSize(int value) {
        this.bufferSize = value;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setPollInterval(int value) {
        this.pollInterval = value;
    }

    public int getAttributes() {
        return attributes;
    }

    public void setMaxConnections(int value) {
        this.maxConnections = value;
    }

    public int getPort() {
        return port;
    }

    public void setQuota(long value) {
        this.quota = value;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getServerName() {
        return serverName;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getLevel() {
        return level;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
    

    // Whether smoking data is uploaded in the background, and at once after each record
    // (SettingPage). Not among the stored keys.
    boolean backgroundUploadEnabled;
    /**
     * Like backgroundUploadEnabled, this flag starts false; the two are independent, so real-time
     * upload can be on while background upload is off.
     */
    boolean realtimeUploadEnabled;

    /**
     * These accessors use the is prefix, which JavaBeans introspection accepts for boolean
     * properties just as it accepts get for the other flags here.
     */
    public boolean isBackgroundUploadEnabled() {
        return backgroundUploadEnabled;
    }

    public void setBackgroundUploadEnabled(boolean value) {
        this.backgroundUploadEnabled = value;
    }

    public boolean isRealtimeUploadEnabled() {
        return realtimeUploadEnabled;
    }

    public void setRealtimeUploadEnabled(boolean value) {
        this.realtimeUploadEnabled = value;
    }
}
