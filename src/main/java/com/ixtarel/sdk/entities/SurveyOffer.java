/*
 * Serializable survey offer exposing its loi, offer URL, virtual currency and value. Only count
 * and score also have setters, so callers can change them after the object is built.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

public class SurveyOffer implements Serializable {

    private int id;

    private String title;

    private String description;

    private String loi;

    private String currency;

    private String virtual_currency;

    private String img_url;

    private String url_provider;

    private float virtual_currency_value;

    private String offer_url;

    private int count;

    private int score;

    public int getCount() {
        return count;
    }

    public String getLoi() {
        return loi;
    }

    public String getOfferUrl() {
        return offer_url;
    }

    public int getScore() {
        return score;
    }

    public String getVirtualCurrency() {
        return virtual_currency;
    }

    public float getVirtualCurrencyValue() {
        return virtual_currency_value;
    }

    /**
     * Plain assignment with no range check; zero or negative values are stored as given.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
