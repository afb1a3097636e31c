/*
 * Serializable hotel record that exposes its four fields through getters only. Equality and hash
 * code are built from the same four fields, so equal records always hash alike and work as map or
 * set keys.
 */
package com.config.model;

import java.io.Serializable;
import java.util.Objects;

public class Hotel implements Serializable{
    private int id;
    private String hotelId;
    private String hotelName;
    private String pmsCode;

    public int getId() {
        return id;
    }

    public String getHotelId() {
        return hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getPmsCode() {
        return pmsCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Hotel; Objects.equals treats two null strings as equal.
        if (o == null || getClass() != o.getClass()) return false;
        Hotel hotel = (Hotel) o;
        return id == hotel.id &&
                Objects.equals(hotelId, hotel.hotelId) &&
                Objects.equals(hotelName, hotel.hotelName) &&
                Objects.equals(pmsCode, hotel.pmsCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, hotelId, hotelName, pmsCode);
    }
}
