package com.config.model;

/**
 * One infrared relation of /config/queryInfraredDeviceBrandModel. relationId is sent as deviceId
 * when the relation is edited.
 */
public class ZHAHWDevice {
    private int relationId;
    private String typeName;
    private String brand;
    private String model;
    private String tagName;

    public int getRelationId() {
        return relationId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getTagName() {
        return tagName;
    }
}
