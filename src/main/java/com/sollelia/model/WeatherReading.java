/*
 * Holds one weather reading's values as mutable fields behind getters and setters, with no derived
 * values or conversions. Temperatures, wind, pressure and the other readings are plain ints stored
 * as given, so nothing ties minTemperature to maxTemperature, feelsLike to either, or gustSpeed to
 * windSpeed. A fresh reading has 0 in every number and null in every string.
 */
package com.sollelia.model;

public class WeatherReading {
    /**
     * Fields are package-private, so classes in com.sollelia.model can read or write them
     * directly.
     */
    int windSpeed;
    /**
     * Nothing here limits the range or wraps it around, so 0 and 360 are kept as different values.
     */
    int windDirection;
    int dewPoint;
    int visibility;
    /**
     * Held as a String, unlike the numeric readings beside it, so it cannot be compared or
     * averaged without parsing.
     */
    String cloudCover;
    int precipitation;
    int uvIndex;
    String station;
    int pressure;
    /**
     * A long with no unit or epoch fixed here; setTimestamp keeps it unchanged.
     */
    long timestamp;
    String summary;
    String icon;
    /**
     * Integer precision only; since the setter takes an int, a fractional reading must be rounded
     * or truncated before it is set.
     */
    int maxTemperature;
    int minTemperature;
    int humidity;
    int feelsLike;
    /**
     * conditionCode, icon, summary and description are independent Strings; setting one never
     * fills another.
     */
    String conditionCode;
    int gustSpeed;
    /**
     * rainChance and humidity are ints with no 0 to 100 check, so 150 or -5 is stored as given.
     */
    int rainChance;
    String description;

    public void setStation(String station) {
        this.station = station;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRainChance(int rainChance) {
        this.rainChance = rainChance;
    }

    public void setGustSpeed(int gustSpeed) {
        this.gustSpeed = gustSpeed;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setFeelsLike(int feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setConditionCode(String conditionCode) {
        this.conditionCode = conditionCode;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setCloudCover(String cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setPrecipitation(int precipitation) {
        this.precipitation = precipitation;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public String getSummary() {
        return summary;
    }

    public int getDewPoint() {
        return dewPoint;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public String getStation() {
        return station;
    }

    public String getDescription() {
        return description;
    }

    public int getRainChance() {
        return rainChance;
    }

    public int getGustSpeed() {
        return gustSpeed;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public int getFeelsLike() {
        return feelsLike;
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public int getVisibility() {
        return visibility;
    }

    public String getCloudCover() {
        return cloudCover;
    }

    public int getPrecipitation() {
        return precipitation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPressure() {
        return pressure;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public void setMinTemperature(int value) {
        this.minTemperature = value;
    }

    public void setHumidity(int value) {
        this.humidity = value;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDewPoint(int dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }
    
}
