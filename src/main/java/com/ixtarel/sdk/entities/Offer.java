/*
 * Serializable offer read by the offer-wall screens. Getters expose the title, description,
 * conversion point, image and offer URLs, and the virtual currency name and value, while id,
 * revenue and currency have no getters.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

public class Offer implements Serializable {

    private int id;

    private String title;

    private String description;

    private float revenue;

    private String conversion_point;

    private String currency;

    private String virtual_currency;

    private String img_url;

    /**
     * The offer-wall views print this float with %.0f, so fractions are rounded to whole units.
     */
    private float virtual_currency_value;

    private String offer_url;

    public String getConversionPoint() {
        return conversion_point;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return img_url;
    }

    public String getOfferUrl() {
        return offer_url;
    }

    public String getTitle() {
        return title;
    }

    public String getVirtualCurrency() {
        return virtual_currency;
    }

    public float getVirtualCurrencyValue() {
        return virtual_currency_value;
    }
}
