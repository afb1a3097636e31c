package com.config.model;

import java.io.Serializable;

/**
 * One gateway of a room in /gateway/listGatewaysConfig. id is sent as gatewayId. productLine 1 is
 * ZHA, 2 is NB. onLineStatus "1" means online.
 */
public class RoomGatewayCfg implements Serializable {
    private int id;
    private int productLine;
    private String productType;
    private String macAddress;
    private String gatewayName;
    private String ip;
    private String onLineStatus;
    private int deviceNums;
    private int onlineDeviceNums;

    public int getId() {
        return id;
    }

    public int getProductLine() {
        return productLine;
    }

    public String getProductType() {
        return productType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public String getIp() {
        return ip;
    }

    public String getOnLineStatus() {
        return onLineStatus;
    }

    public int getDeviceNums() {
        return deviceNums;
    }

    public int getOnlineDeviceNums() {
        return onlineDeviceNums;
    }
}
