package com.config.model;

import java.util.List;

/**
 * A city of assets/city.json with its counties, in file order.
 */
public class City extends Area {
    private List<County> counties;

    public List<County> getCounties() {
        return counties;
    }
}
