/*
 * Serializable record of a claim with its offers, IP, country and several long timestamps. Only
 * the offers and the sent date are readable, while toString prints every field.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;
import java.util.Arrays;

public class IxtarelClaim implements Serializable {

    private String id;

    private Offer[] offer;

    private String ip;

    private String country;

    private long date;

    private long pending_date;

    private long sending_date;

    private long sent_date;

    private long postback_after;

    public Offer[] getOffer() {
        return offer;
    }

    public long getSentDate() {
        return sent_date;
    }

    @Override
    public String toString() {
        // Offer does not override toString, so each array element prints as its class name and
        // hash code.
        return "IxtarelClaim{" +
                "id='" + id + '\'' +
                ", offer=" + Arrays.toString(offer) +
                ", ip='" + ip + '\'' +
                ", country='" + country + '\'' +
                ", date=" + date +
                ", pending_date=" + pending_date +
                ", sending_date=" + sending_date +
                ", sent_date=" + sent_date +
                ", postback_after=" + postback_after +
                '}';
    }
}
