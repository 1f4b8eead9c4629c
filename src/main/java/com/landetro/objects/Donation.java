/*
 * Copies a donation's fields out of a JS map when it is constructed; the getters return those
 * strings unchanged.
 */
package com.landetro.objects;

import com.facebook.react.bridge.ReadableMap;

/**
 * Donation receipt data sent from JS. Every field is read as text.
 */
public class Donation {

    private String date;
    private String value;
    private String type;
    private String nRecibo;

    public Donation(ReadableMap donation) {
        // Each key is read once, here, so later changes to the map do not reach this object.
        date = donation.getString("date");
        value = donation.getString("value");
        type = donation.getString("type");
        nRecibo = donation.getString("nRecibo");
    }

    public String getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getnRecibo() {
        return nRecibo;
    }
}
