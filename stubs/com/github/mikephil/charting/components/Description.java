/*
 * Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, a chart
 * renderer): the text a chart draws in its lower right corner.
 */
package com.github.mikephil.charting.components;

public class Description {

    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
