/*
 * Carries a device's identity, network address, health readings and flags as mutable fields behind
 * getters and setters, with no computation between them. Every setter stores its argument as
 * given, so out-of-range numbers such as a port above 65535 or a negative battery level are kept
 * unchanged. A fresh instance reports 0 for each number, null for each string and false for both
 * online and enabled.
 */
package com.sollelia.model;

public class Device {
    /**
     * Fields are package-private, so other classes in com.sollelia.model can reach them without
     * going through the accessors.
     */
    int priority;
    int batteryLevel;
    String manufacturer;
    int signalStrength;
    String location;
    /**
     * Stored as a plain String and never parsed here, so IPv4 text, IPv6 text and malformed input
     * are all held alike.
     */
    String ipAddress;
    String hostname;
    int uptime;
    /**
     * Online and enabled are independent booleans; setting one never changes the other, so a
     * device can be enabled while offline.
     */
    boolean online;
    String modelName;
    String token;
    int errorCount;
    int retries;
    String label;
    String firmware;
    int temperature;
    String serial;
    /**
     * Plain int with no bounds; a value such as 70000 is kept, even though TCP and UDP ports stop
     * at 65535.
     */
    int port;
    boolean enabled;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getUptime() {
        return uptime;
    }

    public String getHostname() {
        return hostname;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFirmware() {
        return firmware;
    }

    public int getRetries() {
        return retries;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getSerial() {
        return serial;
    }

    public int getPort() {
        return port;
    }

    public String getToken() {
        return token;
    }

    public int getPriority() {
        return priority;
    }

    public String getModelName() {
        return modelName;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getOnline() {
        return online;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUptime(int value) {
        this.uptime = value;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }
    
}
