package com.config.model;

/**
 * One hotel an authorised user may use, with the authorisation period. Dates come as
 * "yyyy-MM-dd HH:mm:ss"; the list shows only their first 10 characters.
 */
public class AuthUserHotel {
    private int hotelId;
    private String hotelName;
    private String startDate;
    private String endDate;

    public int getHotelId() {
        return hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
