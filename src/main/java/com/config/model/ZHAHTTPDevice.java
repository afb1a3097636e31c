package com.config.model;

/**
 * One device port of /config/listDevices or /device/listRoomDeviceByCategory. productLine is text
 * here; "1" is ZHA. onLineStatus "1" means online.
 */
public class ZHAHTTPDevice {
    private int id;
    private String productLine;
    private int portId;
    private String port;
    private String categoryKey;
    private String categoryName;
    private String macAddress;
    private String tagName;
    private String onLineStatus;

    public int getId() {
        return id;
    }

    public String getProductLine() {
        return productLine;
    }

    public int getPortId() {
        return portId;
    }

    public String getPort() {
        return port;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getTagName() {
        return tagName;
    }

    public String getOnLineStatus() {
        return onLineStatus;
    }
}
