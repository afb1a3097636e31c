package com.config.model;

/**
 * One port row of a ZHA device, with the tag given to it.
 */
public class ZHAPort {
    private String port;
    private String tagName;

    public String getPort() {
        return port;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
