package com.jalretix.bestwidgets.adapters;

/** An installed app that a tap on the clock or the date can open; an empty package name is "None" */
public class AppEntry {

    private String label;
    private String packageName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
