package com.config.model;

import java.util.List;

/**
 * A province of assets/city.json with its cities, in file order.
 */
public class Province extends Area {
    private List<City> cities;

    public List<City> getCities() {
        return cities;
    }
}
