/*
 * Mutable configuration bag for a device: labels and locale, numeric tuning values, retry and
 * polling settings, network and proxy addresses, identity strings, credentials and hardware
 * readings. Every member is a one-line accessor that reads or writes a field with no validation,
 * conversion or cross-field rule. Nothing here performs retries, polling or network calls; the
 * values are only stored for other code to act on.
 */
package com.sollelia.model;

public class DeviceConfig {
    String label;             // 配置标签或名称
    String description;       // 配置描述或用途说明
    /**
     * encoding is a plain String name, not a Charset, so an unknown encoding name is not rejected
     * here.
     */
    String encoding;          // 文本编码
    String locale;            // 区域设置

    /**
     * Both float factors start at 0.0f rather than 1.0f, so code that multiplies by them before a
     * setter runs gets zero.
     */
    float scale;              // 缩放或比例因子
    float gain;               // 增益倍数

    int sessionId;            // 会话 ID
    /**
     * maxRetries and retryCount are separate fields; no method here increments retryCount or
     * compares it with maxRetries, so the caller keeps them consistent.
     */
    int maxRetries;           // 最大重试次数
    /**
     * sortOrder is only a stored ordering key; nothing here sorts by it.
     */
    int sortOrder;            // 排序权重
    /**
     * Only delayMs names its unit; pollInterval, retryDelay and timeout carry none, so check the
     * unit the caller uses before mixing them.
     */
    int pollInterval;         // 轮询间隔 / 刷新间隔
    int delayMs;              // 延时毫秒数
    int retryCount;           // 当前重试计数
    int retryDelay;           // 每次重试的间隔时间

    boolean autoUpdate;       // 是否允许自动更新
    /**
     * locked is only a stored flag: no setter here checks it, so a locked config can still be
     * changed through any setter.
     */
    boolean locked;           // 是否锁定配置
    int timeout;
    String proxyHost;
    /**
     * proxyPort is a String while port is an int, so a proxy port needs parsing before numeric use
     * and may hold any text.
     */
    String proxyPort;
    String endpoint;
    int version;

    String serverName;
    String hostName;
    String path;

    String serialNumber;
    String model;
    String manufacturer;
    String firmwareVersion;
    String deviceName;
    String macAddress;
    /**
     * ipAddress and macAddress are free-form Strings; no format is enforced, so any text passes.
     */
    String ipAddress;
    String networkName;
    /**
     * token and certificate are held as plain Strings in memory and handed back as-is by their
     * getters.
     */
    String token;
    String certificate;

    /**
     * Numeric readings such as volume, brightness, batteryLevel and signalStrength have no range
     * check; any int, including negatives, is stored.
     */
    int volume;               // 音量大小
    int priority;             // 优先级
    int maxSize;
    int port;
    int mode;
    int brightness;
    int batteryLevel;
    int signalStrength;
    int channel;
    /**
     * pairingCode is an int, so a code with leading zeros loses them when stored.
     */
    int pairingCode;

    /**
     * New instances have null strings, zero numbers and false flags; no defaults such as a retry
     * count or timeout are filled in.
     */
    public DeviceConfig() {
        // 默认构造函数
    }

    public String getMaxRetries() {
        return deviceName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServerName() {
        return serverName;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLabel() {
        return label;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getVolume() {
        return volume;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getDelayMs() {
        return delayMs;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getVersion() {
        return version;
    }

    public int getPriority() {
        return priority;
    }

    public String getDescription() {
        return description;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    /**
     * A timeout of zero or below is accepted unchanged.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Any int is accepted, including values outside the 0 to 65535 port range.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setSignalStrength(int pairingCode) {
        this.pairingCode = pairingCode;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getHostName() {
        return hostName;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getPath() {
        return path;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public int getPort() {
        return port;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getToken() {
        return token;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * No lower bound; zero or negative values are stored as given.
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setSignalStrength2(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public float getScale() {
        return scale;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public float getGain() {
        return gain;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getMode() {
        return mode;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getMaxRetries2() {
        return maxRetries;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLocale() {
        return locale;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setDelayMs(int delayMs) {
        this.delayMs = delayMs;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
