/*
 * Re-exports the single R.dimen id of the offer card padding.
 */
package com.ixtarel.ixtarel_app;

/**
 * Dimension resource ids.
 */
public final class DimenRes {
    public static final int default_offer_card_padding = R.dimen.default_offer_card_padding;
}
