package com.mitalin.nearby.bean;

/**
 * Request body taking lng first, then lat, both as Strings.
 */
public class SetLocationModel {
    private String lng;
    private String lat;

    public SetLocationModel(String lng, String lat) {
        this.lng = lng;
        this.lat = lat;
    }
}
