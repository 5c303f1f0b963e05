/*
 * Opens a fixed repository page through the about screen's openUrl when its view is clicked.
 */
package com.jalretix.bestwidgets;

import android.view.View;

class OpenGithubLinkListener implements View.OnClickListener {

    final ActivityAbout about;

    OpenGithubLinkListener(ActivityAbout act) {
        about = act;
    }

    @Override
    public void onClick(View v) {
        about.openUrl("https://github.com/TheFinestArtist/YouTubePlayerActivity");
    }
}
