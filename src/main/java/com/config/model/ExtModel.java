package com.config.model;

/**
 * One display template of /ucam3/setting/app/templateList. id is sent as templateId when binding.
 */
public class ExtModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
