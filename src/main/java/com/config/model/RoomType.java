package com.config.model;

/**
 * One room category of /hotelOpenApi/getRoomCategory. code is sent as roomCategory, value is the
 * label.
 */
public class RoomType {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * The category picker shows this text.
     */
    @Override
    public String toString() {
        return value;
    }
}
