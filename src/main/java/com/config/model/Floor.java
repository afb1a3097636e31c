package com.config.model;

import java.util.List;

/**
 * One floor of /hotelOpenApi/room/getFloorRoom with its rooms.
 */
public class Floor {
    private String roomFloor;
    private List<Room> roomList;

    public String getRoomFloor() {
        return roomFloor;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }
}
