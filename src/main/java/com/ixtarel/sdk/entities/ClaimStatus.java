/*
 * Read-only serializable snapshot of a claim's status: whether it can be claimed, its status text,
 * sub id, UUID, date and offers. Its ip, country and completed fields have no getters.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

/**
 * date is a String here, unlike the long timestamps in IxtarelClaim and PendingClaim.
 */
public class ClaimStatus implements Serializable {

    private boolean claimeable;

    private String sub_id;

    private String ip;

    private String country;

    private String date;

    private String claimStatus;

    private String uuid;

    private Offer[] offer;

    private boolean completed;

    public boolean isClaimeable() {
        return claimeable;
    }

    public String getClaimStatus() {
        return claimStatus;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Offer[] getOffer() {
        return offer;
    }

    public String getDate() {
        return date;
    }

    public String getSubId() {
        return sub_id;
    }

    public String getUuid() {
        return uuid;
    }
}
