/*
 * Holds configuration JSON text in its own field, overriding the getter and setter declared on
 * ConfigModel.
 */
package com.config.model;

public class ConfigModelDetail extends ConfigModel {
    private String configJson;

    @Override
    public String getConfigJson() {
        return configJson;
    }

    @Override
    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }
}
