package com.config.model;

/**
 * A configuration template of /configTemplate/getList and /configTemplate/getTemplateById. Only
 * getTemplateById fills configJson, a JSON array of devices as text.
 */
public class ConfigModel {
    private int id;
    private int hotelId;
    private String roomId;
    private String templateName;
    private String configJson;

    public int getId() {
        return id;
    }

    public int getHotelId() {
        return hotelId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getConfigJson() {
        return configJson;
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }

    /**
     * The template picker shows and searches items by this text.
     */
    @Override
    public String toString() {
        return templateName;
    }
}
