package com.config.model;

import java.io.Serializable;

/**
 * A room of /hotelOpenApi/room/getHotelRooms (roomId, roomNo, roomCategory) or of a floor of
 * /hotelOpenApi/room/getFloorRoom (id, roomNo, roomStatus). Passed between screens as the "Room"
 * extra. Equality is identity: the check-in grid keeps the same objects in its lists.
 */
public class Room implements Serializable {
    private int id;
    private String roomId;
    private String roomNo;
    private String roomCategory;
    /**
     * 1 means checked in; check-out mode keeps only these rooms.
     */
    private int roomStatus;

    public Room() {
    }

    /**
     * Used when a room is known only from its gateway entry; the other fields keep their defaults.
     */
    public Room(String roomId, String roomNo) {
        this.roomId = roomId;
        this.roomNo = roomNo;
    }

    public int getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getRoomCategory() {
        return roomCategory;
    }

    public int getRoomStatus() {
        return roomStatus;
    }
}
