package com.sollelia.model;

/**
 * The app's contact information: key is the title, value the name, category the phone, type the
 * mail, extra the QQ and detail the WeChat account, as SysContactInfoRequest fills it.
 */
public class KeyValueRecord {
    String key;
    String value;
    String category;
    String type;
    String extra;
    String detail;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
