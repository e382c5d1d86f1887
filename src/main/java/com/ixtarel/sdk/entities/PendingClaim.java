/*
 * Serializable pending claim whose offers and pending date are readable; its id, IP, country,
 * date, postback_after and name have no getters.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

public class PendingClaim implements Serializable {

    private String id;

    private Offer[] offer;

    private String ip;

    private String country;

    private long date;

    private long pending_date;

    private long postback_after;

    private String name;

    public Offer[] getOffer() {
        return offer;
    }

    public long getPendingDate() {
        return pending_date;
    }
}
