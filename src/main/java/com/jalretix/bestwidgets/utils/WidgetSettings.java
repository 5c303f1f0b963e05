/*
 * Holds one widget's display values as plain mutable state, with a getter and a setter for each
 * field. Text fields start as "---", numbers start at zero and enabled starts true, so an object
 * read before it is filled shows these values instead of nulls. The setters store what they are
 * given without checks, so null text, negative sizes or a zero scale are kept as passed. Nothing
 * here is saved; a caller must copy the values to wherever they are stored.
 */
package com.jalretix.bestwidgets.utils;

public class WidgetSettings {
    /**
     * "---" is the same text the default location row uses for its city.
     */
    private String title = "---";
    private String subtitle = "---";
    private String description = "---";
    private String footer = "---";
    /**
     * count starts at 0 and enabled starts true until a setter changes them.
     */
    private int count = 0;
    private boolean enabled = true;

    /**
     * The location text fields start as "---" until a setter fills them.
     */
    private String city = "---";
    private String region = "---";
    private String country = "---";
    private String timeZone = "---";

    /**
     * Width and height stay 0 until set; no unit is fixed here.
     */
    private int width = 0;
    private int height = 0;

    private int columns = 0;
    /**
     * scale starts at 0.0f, so a caller that multiplies by it gets 0 until it is set.
     */
    private float scale = 0.0f;
    private int rows = 0;

    public String getTitle() {
        return title;
    }

    /**
     * Like every setter here, this stores the value as given, null included.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Any int is kept, including 0 or a negative value.
     */
    public void setRows(int rows) {
        this.rows = rows;
    }
}
