package com.ixtarel.sdk.features.surveysOfferWall;

/**
 * One choice of a profile step: its icon, its label, the value sent for it, and whether it is
 * the selected one.
 */
public class SurveyAnswer {

    private final int iconRes;
    private final String text;
    private boolean selected;
    private final String value;

    public SurveyAnswer(int iconRes, String text, boolean selected, String value) {
        this.iconRes = iconRes;
        this.text = text;
        this.selected = selected;
        this.value = value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
