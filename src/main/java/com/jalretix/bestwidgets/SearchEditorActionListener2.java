package com.jalretix.bestwidgets;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

 class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
    final ActivityThemes activity;
    final ImageView searchButton;

    SearchEditorActionListener2(ActivityThemes activityThemes, ImageView imageView) {
        activity = activityThemes;
        searchButton = imageView;
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        searchButton.performClick();
        return true;
    }
}
