package com.config.model;

/**
 * One entry of /hotelOpenApi/getPmsClientTypeEnums. code is sent as pmsClient, value is the label
 * shown in the picker.
 */
public class PmsType {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
