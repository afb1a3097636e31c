package com.config.model;

import java.io.Serializable;

/**
 * A hotel's room type of /hotelOpenApi/roomType/getRoomType. checkinType 1 is 日租房, any other
 * value 钟点房.
 */
public class RoomTypeName implements Serializable {
    private int id;
    private String roomTypeName;
    private int checkinType;
    private int maxCount;
    private String roomTypeDesc;

    public int getId() {
        return id;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public int getCheckinType() {
        return checkinType;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getRoomTypeDesc() {
        return roomTypeDesc;
    }

    /**
     * The room type list and picker show each type by its name.
     */
    @Override
    public String toString() {
        return roomTypeName;
    }
}
