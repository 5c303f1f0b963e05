package com.jalretix.bestwidgets.utils;

/**
 * Fields start at zero or empty, except alpha, which starts at -1.
 */
class WidgetSnapshot {
    int widgetId = 0;
    String label = "";
    int x = 0;
    int y = 0;
    String text = "";
    int flags = 0;
    String hint = "";
    int order = 0;
    float alpha = -1.0f;
    int level = 0;
}
