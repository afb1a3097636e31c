package com.config.model;

/**
 * One entry of /hotelOpenApi/queryPmsCodes. pmsName is shown in the picker, pmsCode is sent when
 * creating a hotel.
 */
public class PmsCode {
    private String pmsCode;
    private String pmsName;

    public String getPmsCode() {
        return pmsCode;
    }

    public String getPmsName() {
        return pmsName;
    }
}
