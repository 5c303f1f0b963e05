package com.jalretix.bestwidgets;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.jalretix.bestwidgets.themes.MatchMode;
import com.jalretix.bestwidgets.themes.ThemeAdapter;
import com.jalretix.bestwidgets.utils.NetworkReceiver;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class ThemeListTask extends AsyncTask<String, Object, Exception> {
    final ActivityThemes activity;
    private String[] urls;
    boolean beta = false;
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
            if (!beta) {
                listUrl = new StringBuilder();
                listUrl.append("http://www.themes-host.example/apps/bestwidgets/themes2/");
                listUrl.append(activity.themeFolders[activity.widgetType]);
                listUrl.append("themelist.php");
                url = new URL(listUrl.toString());
            } else {
                listUrl = new StringBuilder();
                listUrl.append("http://www.themes-host.example/apps/bestwidgets/themes2beta/");
                listUrl.append(activity.themeFolders[activity.widgetType]);
                listUrl.append("themelist.php");
                url = new URL(listUrl.toString());
            }
            if (!activity.searchText.contentEquals("")) {
                StringBuilder searchUrl = new StringBuilder();
                searchUrl.append(url.toString());
                searchUrl.append("?search=");
                searchUrl.append(URLEncoder.encode(activity.searchText, "utf-8"));
                url = new URL(searchUrl.toString());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();
            String response = ActivityThemes.readStream(connection.getInputStream());
            if (response.length() != 1) {
                // File names are separated by '|' and the list ends with '~'
                StringBuilder listPart = new StringBuilder();
                listPart.append(response.substring(0, response.indexOf("~", 0)));
                listPart.append("");
                String[] names = listPart.toString().split("\\|");
                ArrayList<String> list = new ArrayList<>();
                installedUrls = new ArrayList();
                ArrayList installedUrls = this.installedUrls;
                for (int i = 0; i < names.length; i++) {
                    Iterator it = activity.installedThemes.iterator();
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
                        themeUrl.append("http://www.themes-host.example/apps/bestwidgets/themes2/");
                        themeUrl.append(activity.themeFolders[activity.widgetType]);
                        themeUrl.append(URLEncoder.encode(names[i], "UTF-8").replace("+", "%20"));
                        list.add(themeUrl.toString());
                    } else {
                        StringBuilder themeUrl = new StringBuilder();
                        themeUrl.append("http://www.themes-host.example/apps/bestwidgets/themes2beta/");
                        themeUrl.append(activity.themeFolders[activity.widgetType]);
                        themeUrl.append(URLEncoder.encode(names[i], "UTF-8").replace("+", "%20"));
                        list.add(themeUrl.toString());
                    }
                    if (presence) {
                        if (!beta) {
                            StringBuilder installedUrl = new StringBuilder();
                            installedUrl.append("http://www.themes-host.example/apps/bestwidgets/themes2/");
                            installedUrl.append(activity.themeFolders[activity.widgetType]);
                            installedUrl.append(URLEncoder.encode(names[i], "UTF-8").replace("+", "%20"));
                            installedUrls.add(installedUrl.toString());
                        } else {
                            StringBuilder installedUrl = new StringBuilder();
                            installedUrl.append("http://www.themes-host.example/apps/bestwidgets/themes2beta/");
                            installedUrl.append(activity.themeFolders[activity.widgetType]);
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
        if (exc != null || urls.length <= 0) {
            if (!NetworkReceiver.isNetworkAvailable(activity)) {
                activity.statusText.setText(
                        activity.getString(R.string.internet));
            }else {
                if (activity.searchText.contentEquals("")) {
                    message = activity.getString(R.string.conf_themes_unavailable);
                } else {
                    message = activity.getString(R.string.conf_themes_notfound);
                }
                activity.statusText.setText(message);
            }
            activity.setStatusVisible(true);
            activity.refreshButton.setEnabled(true);
            return;
        }
        ThemeAdapter themeAdapter = new ThemeAdapter(activity, urls, installedUrls,  R.layout.activity_customize_row);
        activity.themeGrid.setAdapter(themeAdapter);
        MatchMode matchMode = MatchMode.CORRECT;
        ((ThemeAdapter) activity.themeGrid.getAdapter()).getLoader().setMode(matchMode);
        activity.themeGrid.setOnItemClickListener(new ThemeItemClickListener(this, themeAdapter));
        TextView statusText = activity.statusText;
        statusText.setText(activity.getString(R.string.internet));
        if (NetworkReceiver.isNetworkAvailable(activity) && activity.statusView.getVisibility() == View.VISIBLE) {
            activity.setStatusVisible(false);
        }
        activity.getWindow().addFlags(128);
        activity.setViewShown(activity.themeGrid, true);
        activity.refreshButton.setEnabled(true);
    }
}
