package com.config.model;

import java.io.Serializable;

/**
 * A room of /hotelOpenApi/room/getRoomByPage ("list" of the answer), as edited by
 * CreateRoomActivity. The fields keep the keys that addRoom and updateRoom send.
 */
public class RoomInfo implements Serializable {
    private int id;
    private String roomNo;
    private String roomFloor;
    private int roomTypeId;
    private String roomTypeName;
    private String roomCategory;
    private String roomCategoryName;

    public int getId() {
        return id;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getRoomFloor() {
        return roomFloor;
    }

    public int getRoomTypeId() {
        return roomTypeId;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public String getRoomCategory() {
        return roomCategory;
    }

    public String getRoomCategoryName() {
        return roomCategoryName;
    }

    /**
     * The room list shows each room by its number.
     */
    @Override
    public String toString() {
        return roomNo;
    }
}
