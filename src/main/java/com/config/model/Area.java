package com.config.model;

/**
 * One named level of the address picker (province, city or county), read from assets/city.json.
 * The wheels show areaName.
 */
public class Area {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }
}
