/*
 * Serializable holder of two strings, a trigger and raw data, with plain getters and setters.
 * Nothing here checks or converts the raw data, which stays a string.
 */
package com.garronex.model;

import java.io.Serializable;

public class VoiceCmd implements Serializable {
    /**
     * trigger : 全开
     * rawData : ff01ffff
     */

    private String trigger;
    private String rawData;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
}
