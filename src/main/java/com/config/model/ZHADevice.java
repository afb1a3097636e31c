package com.config.model;

import java.io.Serializable;

/**
 * One row of the ZHA device list: either a gateway (host) built from a RoomGatewayCfg, or a device
 * port built from a ZHAHTTPDevice. deviceId is the gateway id for a host and the device id
 * otherwise. Passed between screens as an extra.
 */
public class ZHADevice implements Serializable {
    private int deviceId;
    private int portId;
    private String port;
    private String categoryKey;
    private String categoryName;
    private String macAddress;
    private String ip;
    private String tagName;
    private String onLineStatus;
    private boolean isGateway;

    /**
     * An empty entry; the caller sets what it shows.
     */
    public ZHADevice() {
    }

    /**
     * A host row. Its category key is the gateway's productType ("Host"), its group is named 主机,
     * and the gateway name serves as its tag.
     */
    public ZHADevice(RoomGatewayCfg roomGatewayCfg) {
        this.deviceId = roomGatewayCfg.getId();
        this.port = "";
        this.categoryKey = roomGatewayCfg.getProductType();
        this.categoryName = "主机";
        this.macAddress = roomGatewayCfg.getMacAddress();
        this.ip = roomGatewayCfg.getIp();
        this.tagName = roomGatewayCfg.getGatewayName();
        this.onLineStatus = roomGatewayCfg.getOnLineStatus();
        this.isGateway = true;
    }

    public ZHADevice(ZHAHTTPDevice zhaHTTPDevice) {
        this.deviceId = zhaHTTPDevice.getId();
        this.portId = zhaHTTPDevice.getPortId();
        this.port = zhaHTTPDevice.getPort();
        this.categoryKey = zhaHTTPDevice.getCategoryKey();
        this.categoryName = zhaHTTPDevice.getCategoryName();
        this.macAddress = zhaHTTPDevice.getMacAddress();
        this.tagName = zhaHTTPDevice.getTagName();
        this.onLineStatus = zhaHTTPDevice.getOnLineStatus();
        this.isGateway = false;
    }

    public int getDeviceId() {
        return deviceId;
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

    public String getIp() {
        return ip;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getOnLineStatus() {
        return onLineStatus;
    }

    public boolean isGateway() {
        return isGateway;
    }

    /**
     * The picker shows the tag name, or without one the category name with the MAC address in
     * brackets, as the device list does.
     */
    @Override
    public String toString() {
        if (tagName == null || tagName.isEmpty()) {
            return categoryName + "(" + macAddress + ")";
        }
        return tagName;
    }
}
