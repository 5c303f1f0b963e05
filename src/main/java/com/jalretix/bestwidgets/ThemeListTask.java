/*
 * Fetches the online theme catalogue for the current theme type, stable or beta, optionally
 * filtered by the search string, and shows it in the theme list. The background step turns the
 * catalogue into full theme URLs and separately collects the URLs of themes already present
 * locally. Errors are returned as an exception rather than thrown. showList uses that exception to
 * choose between an OnlineThemeAdapter over both arrays and a warning.
 */
package com.jalretix.bestwidgets;

import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;

import com.jalretix.bestwidgets.themes.MatchMode;
import com.jalretix.bestwidgets.themes.OnlineThemeAdapter;
import com.jalretix.bestwidgets.utils.NetworkReceiver;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class ThemeListTask extends AsyncTask<String, Object, Exception> {
    /**
     * The theme host: catalogue, previews and zips lie under it, in themes2/ or themes2beta/.
     */
    public static String hostUrl = "http://www.themes-host.example/apps/bestwidgets/";
    final ActivityThemes activity;
    private String[] urls;
    /**
     * Selects the themes2beta/ directory instead of themes2/, both for the catalogue and for every
     * theme URL.
     */
    boolean beta = false;
    /**
     * Full URLs of catalogue entries whose name matches a local theme file plus .png, compared
     * ignoring case; rebuilt on each run.
     */
    private ArrayList installedUrls;

    public ThemeListTask(ActivityThemes activityThemes, boolean isBeta) {
        activity = activityThemes;
        beta = isBeta;
    }

    @Override
    protected Exception doInBackground(String... params) {
        Exception exc = null;
        try {
            URL url;
            StringBuilder listUrl;
            // The catalogue URL is the host, then themes2/ or themes2beta/, then the type folder,
            // then themelist.php.
            if (!beta) {
                listUrl = new StringBuilder();
                listUrl.append(hostUrl + "themes2/");
                listUrl.append(activity.themeFolders[activity.themeType]);
                listUrl.append("themelist.php");
                url = new URL(listUrl.toString());
            } else {
                listUrl = new StringBuilder();
                listUrl.append(hostUrl + "themes2beta/");
                listUrl.append(activity.themeFolders[activity.themeType]);
                listUrl.append("themelist.php");
                url = new URL(listUrl.toString());
            }
            // A non-empty search adds a query parameter with the text URL-encoded as UTF-8, e.g.
            // "red clock" becomes ?search=red+clock.
            if (!activity.searchString.contentEquals("")) {
                StringBuilder searchUrl = new StringBuilder();
                searchUrl.append(url.toString());
                searchUrl.append("?search=");
                searchUrl.append(URLEncoder.encode(activity.searchString, "utf-8"));
                url = new URL(searchUrl.toString());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            String response = ActivityThemes.readStreamToString(connection.getInputStream());
            // A one-character body means an empty catalogue and is turned into an exception, so
            // showList shows the warning.
            if (response.length() != 1) {
                // File names are separated by '|' and the list ends with '~'
                StringBuilder listPart = new StringBuilder();
                // Example: "Neon.png|Red Clock.png~" gives the names "Neon.png" and "Red
                // Clock.png"; a body with no '~' makes substring throw, which ends up as the
                // returned exception. The pipe is escaped because split takes a regex.
                listPart.append(response.substring(0, response.indexOf("~", 0)));
                listPart.append("");
                String[] names = listPart.toString().split("\\|");
                ArrayList<String> list = new ArrayList<>();
                installedUrls = new ArrayList();
                for (int i = 0; i < names.length; i++) {
                    // Each local theme name gets .png appended before the comparison, so local
                    // "neon" matches catalogue "Neon.png".
                    Iterator it = activity.themeFiles.iterator();
                    boolean presence = false;
                    while (it.hasNext()) {
                        StringBuilder fileName = new StringBuilder();
                        fileName.append((String) it.next());
                        fileName.append(".png");
                        if (names[i].equalsIgnoreCase(fileName.toString())) {
                            presence = true;
                        }
                    }
                    if (!beta) {
                        StringBuilder themeUrl = new StringBuilder();
                        themeUrl.append(hostUrl + "themes2/");
                        themeUrl.append(activity.themeFolders[activity.themeType]);
                        // URLEncoder writes spaces as '+', which suits queries but not paths, so
                        // they become %20: "Red Clock.png" gives "Red%20Clock.png"; a literal plus
                        // is already %2B and is left alone.
                        themeUrl.append(URLEncoder.encode(names[i], "UTF-8").replace("+", "%20"));
                        list.add(themeUrl.toString());
                    } else {
                        StringBuilder themeUrl = new StringBuilder();
                        themeUrl.append(hostUrl + "themes2beta/");
                        themeUrl.append(activity.themeFolders[activity.themeType]);
                        themeUrl.append(URLEncoder.encode(names[i], "UTF-8").replace("+", "%20"));
                        list.add(themeUrl.toString());
                    }
                    // An installed entry gets exactly the same URL string as its entry in the full
                    // list.
                    if (presence) {
                        if (!beta) {
                            StringBuilder installedUrl = new StringBuilder();
                            installedUrl.append(hostUrl + "themes2/");
                            installedUrl.append(activity.themeFolders[activity.themeType]);
                            installedUrl.append(URLEncoder.encode(names[i], "UTF-8").replace("+", "%20"));
                            installedUrls.add(installedUrl.toString());
                        } else {
                            StringBuilder installedUrl = new StringBuilder();
                            installedUrl.append(hostUrl + "themes2beta/");
                            installedUrl.append(activity.themeFolders[activity.themeType]);
                            installedUrl.append(URLEncoder.encode(names[i], "UTF-8").replace("+", "%20"));
                            installedUrls.add(installedUrl.toString());
                        }
                    }
                }
                urls = list.toArray(new String[list.size()]);
            } else {
                throw new Exception("empty");
            }
        } catch (Exception e) {
            exc = e;
        }
        return exc;
    }

    @Override
    protected void onPostExecute(Exception exc) {
        showList(exc);
    }

    protected void showList(Exception exc) {
        String message;
        // urls is only read when no exception was returned, and by then doInBackground has
        // assigned it.
        if (exc != null || urls.length <= 0) {
            // Without a network the warning asks for a connection; with one it says themes are
            // unavailable, or not found when a search was active.
            if (!NetworkReceiver.isNetworkAvailable(activity)) {
                activity.warningText.setText(
                        activity.getString(R.string.internet));
            }else {
                if (activity.searchString.contentEquals("")) {
                    message = activity.getString(R.string.conf_themes_unavailable);
                } else {
                    message = activity.getString(R.string.conf_themes_notfound);
                }
                activity.warningText.setText(message);
            }
            activity.setWarningVisible(true);
            // Swipe-to-refresh is re-enabled on failure as well as on success, so a retry stays
            // possible.
            activity.swipeRefresh.setEnabled(true);
            return;
        }
        OnlineThemeAdapter themeAdapter = new OnlineThemeAdapter(activity, urls, installedUrls,  R.layout.activity_customize_row);
        activity.themeList.setAdapter(themeAdapter);
        themeAdapter.getLoader().setMode(MatchMode.CORRECT);
        activity.themeList.setOnItemClickListener(new ThemeItemClickListener(this, themeAdapter));
        // The warning text is reset to the connection message, and the bar is hidden only when a
        // network is available and the bar is currently visible.
        activity.warningText.setText(activity.getString(R.string.internet));
        if (NetworkReceiver.isNetworkAvailable(activity) && activity.warningBar.getVisibility() == View.VISIBLE) {
            activity.setWarningVisible(false);
        }
        // Keeps the screen on while the online list is showing; nothing in this class clears the
        // flag again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.animateView(activity.themeList, true);
        activity.swipeRefresh.setEnabled(true);
    }
}
