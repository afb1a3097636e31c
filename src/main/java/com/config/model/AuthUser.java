package com.config.model;

import java.util.List;

/**
 * One entry of /system/app/queryAuthHotel: an authorised user and the hotels granted to them. id
 * is sent back as userId when an authorisation is cancelled.
 */
public class AuthUser {
    private int id;
    private String userName;
    private String phonenumber;
    private List<AuthUserHotel> hotelModels;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    /**
     * The adapter removes entries from this list in place when an authorisation is cancelled.
     */
    public List<AuthUserHotel> getHotelModels() {
        return hotelModels;
    }
}
