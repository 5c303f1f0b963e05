/*
 * Lets the user browse and install themes of one type, chosen by themeType, which indexes both
 * themeFolders and the toolbar titles. In local mode the grid lists theme directories found in
 * that type's external-storage folder. In online mode a network receiver is registered, search and
 * beta-source menu items appear, and ThemeListTask fetches the remote list. downloadTheme saves a
 * zip to a temp folder and unpacks it into the type's folder. Both modes change menu items, so
 * they are applied from onCreateOptionsMenu, after the menu exists.
 */
package com.jalretix.bestwidgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jalretix.bestwidgets.themes.StorageDirectories;
import com.jalretix.bestwidgets.themes.ThemeDownloader;
import com.jalretix.bestwidgets.themes.ThemeAdapter;
import com.jalretix.bestwidgets.themes.ThemeUnzipper;
import com.jalretix.bestwidgets.utils.NetworkReceiver;
import com.jalretix.bestwidgets.utils.WidgetHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityThemes extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    GridView themeList;
    private String[] themeTitles;
    String pendingSkin;
    String pendingSkinPath;
    /**
     * Holds an empty first entry added by loadLocalThemes, followed by the sorted names of
     * installed theme directories.
     */
    List themeFiles;
    private LinearLayout searchLayout;
    EditText searchEditText;
    InputMethodManager inputMethodManager;
    private Toolbar toolbar;
    private Menu menu;
    RelativeLayout warningBar;
    SwipeRefreshLayout swipeRefresh;
    TextView warningText;
    AdView adView;
    private NetworkReceiver networkReceiver;
    private Animation slideInAnimation;
    private Animation slideOutBottomAnimation;
    private Animation slideOutAnimation;
    private Animation searchBoxEnterAnimation;
    private Animation searchBoxBackAnimation;
    /**
     * Both flags are copied from WidgetHelper once, when the activity is constructed.
     */
    private boolean betaEnabled = WidgetHelper.disabledByDefault;
    private boolean adsEnabled = WidgetHelper.enabledByDefault;
    boolean betaThemes = false;
    boolean skinDeleted = false;
    public String skinName = "";
    boolean newSkin = false;
    private boolean onlineMode = false;
    int themeType = 0;
    com.afollestad.materialdialogs.MaterialDialog dialog = null;
    ProgressDialog progressDialog = null;
    /**
     * Indexed by themeType in the same order as themeTitles; for example, themeType 3 selects
     * "wth/" and the weather title.
     */
    String[] themeFolders = {"bkg/", "cbg/", "nmb/", "wth/", "bat/", "fnt/"};
    String searchString = "";
    /**
     * True between onStart and onStop, so other code can tell whether the activity is visible.
     */
    boolean activityStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        toolbar = findViewById(R.id.Toolbar);
        setSupportActionBar(toolbar);
        themeTitles = new String[]{getString(R.string.customize_wb), getString(R.string.customize_clock),
                getString(R.string.customize_clock_num), getString(R.string.customize_weather),
                getString(R.string.customize_battery), getString(R.string.customize_font)};
        toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white));
        toolbar.setBackgroundColor(new WidgetHelper().getThemeColor(this, R.color.productcolor));
        toolbar.setNavigationOnClickListener(new ThemesBackListener(this));
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (savedInstanceState != null)
            restoreState(savedInstanceState);
        // Intent extras are read only when no skin name came back from saved state, so a restored
        // choice is not overwritten.
        if (skinName.contentEquals("")) {
            Intent intent = getIntent();
            skinName = intent.getStringExtra("SKIN_NAME");
            themeType = intent.getIntExtra("THEME_TYPE", 0);
        }
        // initViews runs after restoreState because it reads the restored searchString and
        // onlineMode.
        initViews();
        if (adsEnabled) {
            adView = findViewById(R.id.adView);
            adView.setAdListener(new ThemesAdListener(this));
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().
                    addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("BBC6B6F9FD4EDF7AA2C10292143776FB").build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restarting with the new intent makes onCreate read its SKIN_NAME and THEME_TYPE again.
        finish();
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        activityStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        activityStarted = false;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The receiver exists only while online mode is active; leaveOnlineMode also unregisters
        // it.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_themes, menu);
        this.menu = menu;
        // After recreation the restored onlineMode decides which mode is rebuilt, so an activity
        // that was online fetches the remote list again.
        if (!onlineMode) leaveOnlineMode();
        else showOnlineThemes(betaThemes);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addThemeButton:
                if (!onlineMode) showOnlineThemes(betaThemes);
                return true;
            case R.id.searchButton:
                searchLayout.setVisibility(View.VISIBLE);
                searchLayout.startAnimation(searchBoxEnterAnimation);
                searchEditText.requestFocus();
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
                return true;
            case R.id.themeSourceButton:
                // The source toggle works only when beta themes are enabled; otherwise the item is
                // left hidden by showOnlineThemes and leaveOnlineMode.
                if (betaEnabled) {
                    betaThemes = !betaThemes;
                    showOnlineThemes(betaThemes);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
        saveState.putString("SKIN", skinName);
        saveState.putBoolean("SKINDELETED", skinDeleted);
        saveState.putBoolean("NEWSKIN", newSkin);
        saveState.putBoolean("ONLINE", onlineMode);
        saveState.putBoolean("BETA", betaThemes);
        saveState.putString("SEARCH", searchString);
        saveState.putInt("THEME_TYPE", themeType);
    }

    private void restoreState(Bundle savedState) {
        skinName = savedState.getString("SKIN");
        skinDeleted = savedState.getBoolean("SKINDELETED");
        newSkin = savedState.getBoolean("NEWSKIN");
        onlineMode = savedState.getBoolean("ONLINE");
        betaThemes = savedState.getBoolean("BETA");
        searchString = savedState.getString("SEARCH");
        themeType = savedState.getInt("THEME_TYPE");
    }

    @Override
    public void onBackPressed() {
        // In online mode back never finishes: dismissSearch either closes the search box or
        // returns to the local list. Only back from local mode returns SKIN_NAME.
        if (onlineMode) dismissSearch();
        else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("SKIN_NAME", skinName);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * With the search box open, it is closed and the online list reloaded without the search text;
     * with it already closed, the activity returns to local mode.
     */
    final void dismissSearch() {
        searchEditText.clearFocus();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        searchString = "";
        searchEditText.setText(searchString);
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.startAnimation(searchBoxBackAnimation);
            searchLayout.setVisibility(View.GONE);
            showOnlineThemes(betaThemes);
        } else leaveOnlineMode();
    }

    private void initViews() {
        slideInAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_in_topbottom);
        slideOutAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_out_topbottom);
        slideOutBottomAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.slide_out_bottomtop);
        searchBoxEnterAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.searchbox_enter);
        searchBoxBackAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.searchbox_exit);
        searchLayout = findViewById(R.id.ThemeSearchLayout);
        searchEditText = findViewById(R.id.ThemeSearchString);
        ImageView searchBackButton = findViewById(R.id.ThemeSearchBackButton);
        searchBackButton.setOnClickListener(new ThemesBackListener(this));
        ImageView searchButton = findViewById(R.id.ThemeSearchButton);
        searchButton.setOnClickListener(new SearchClickListener(this));
        searchEditText.setOnEditorActionListener(new ThemesSearchActionListener(this, searchButton));
        // Text restored from saved state is put back into the search field; the box itself is
        // shown only in online mode.
        if (!searchString.contentEquals("")) {
            searchEditText.append(searchString);
            if (onlineMode) searchLayout.setVisibility(View.VISIBLE);
            searchLayout.startAnimation(searchBoxEnterAnimation);
        }
        warningBar = findViewById(R.id.WarningBar);
        warningText = findViewById(R.id.WarningBarText);
        // A tap on the warning loads the online list again.
        warningBar.setOnClickListener(new ThemesRefreshListener(this));
        swipeRefresh = findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        themeList = findViewById(R.id.themeslist);
        themeFiles = new ArrayList();
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once and swiping is turned off; showOnlineThemes turns it back
        // on.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        loadLocalThemes();
        new ThemeListTask(this, betaThemes).execute();
    }

    /**
     * On hide the animation is started before the view is set to GONE.
     */
    void animateView(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(slideInAnimation);
        } else {
            view.startAnimation(slideOutBottomAnimation);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to online mode: registers the network receiver once, shows search, hides the add
     * button and labels the source button with the other source, so a beta list offers "Released
     * themes". Local names are reloaded before ThemeListTask starts, and menu must already be set.
     */
    void showOnlineThemes(boolean beta) {
        if (networkReceiver == null) {
            registerNetworkReceiver();
        }
        toolbar.setTitle(getString(R.string.customize_more));
        menu.findItem(R.id.addThemeButton).setVisible(false);
        menu.findItem(R.id.searchButton).setVisible(true);
        if (betaEnabled) {
            menu.findItem(R.id.themeSourceButton).setVisible(true);
            if (beta) {
                menu.findItem(R.id.themeSourceButton).setTitle("Released themes");
            } else {
                menu.findItem(R.id.themeSourceButton).setTitle("Beta themes");
            }
        }
        onlineMode = true;
        swipeRefresh.setEnabled(true);
        loadLocalThemes();
        new ThemeListTask(this, beta).execute();
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver(this, warningBar);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Reverses showOnlineThemes: removes the receiver and warning, restores the type's title and
     * menu items, then rebuilds the local grid.
     */
    private void leaveOnlineMode() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (warningBar.getVisibility() == View.VISIBLE) warningBar.setVisibility(View.GONE);
        onlineMode = false;
        toolbar.setTitle(themeTitles[themeType]);
        menu.findItem(R.id.addThemeButton).setVisible(true);
        menu.findItem(R.id.searchButton).setVisible(false);
        menu.findItem(R.id.themeSourceButton).setVisible(false);
        swipeRefresh.setEnabled(false);
        loadLocalThemes();
        setThemeListAdapter();
    }

    /**
     * The "\\A" delimiter matches only the start of input, so next() returns the whole stream as
     * one token; an empty stream gives "".
     */
    public static String readStreamToString(InputStream stream) {
        java.util.Scanner s = new java.util.Scanner(stream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Clears the grid's adapter before themeFiles changes so the grid never draws from a list
     * being edited. For themeType 5 the directory is ".../themes/fnt/"; when it is missing or
     * unreadable listFiles returns null and only the empty first entry remains. Files sort by path
     * name.
     */
    final void loadLocalThemes() {
        themeList.setAdapter(null);
        themeFiles.clear();
        themeFiles.add("");
        File themeDir = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/com.jalretix.bestwidgets/files/themes/" + themeFolders[themeType]);
        File[] themes = themeDir.listFiles(new DirectoriesFilter(this));
        if (themes != null) {
            Arrays.sort(themes);
            for (File theme : themes) {
                themeFiles.add(theme.getName());
            }
        }
    }


    public void setThemeListAdapter() {
        // themeFolders[themeType] tells the adapter which type's folder holds the listed names.
        ThemeAdapter themeListAdapter = new ThemeAdapter(this, themeFiles, R.layout.activity_customize_row, themeFolders[themeType]);
        themeList.setAdapter(themeListAdapter);
        themeList.setOnItemClickListener(new ThemeClickListener(this));
        animateView(themeList, true);
    }

    /**
     * Slides the warning bar in or out with the same animation pair as the online list.
     */
    final void setWarningVisible(boolean on) {
        if (on) {
            warningBar.setVisibility(View.VISIBLE);
            warningBar.startAnimation(slideInAnimation);
        } else {
            warningBar.startAnimation(slideOutAnimation);
            warningBar.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads to tmp/temp.zip and unpacks into themes/<type folder>. The zip is deleted in
     * finally, whether the download or the extraction succeeds or throws, and an IOException still
     * reaches the caller.
     */
    void downloadTheme(String themePath) throws IOException {
        File tmpdir = StorageDirectories.getDirectory(this, "tmp");
        File zipFile = new File(tmpdir.getPath() + "/temp.zip");
        File destFile = StorageDirectories.getDirectory(this, "themes/" + themeFolders[themeType]);
        try {
            ThemeDownloader.download(themePath, zipFile, tmpdir);
            // A cancelled download task is interrupted: its theme is then not unpacked
            if (!Thread.currentThread().isInterrupted())
                extractZip(zipFile, destFile);
        } finally {
            zipFile.delete();
        }
    }

    protected void extractZip(File zipFile, File destFile) throws IOException {
        // The trailing separator makes the unzipper's paths land inside destFile rather than
        // beside it.
        String destinationPath = destFile.getPath() + File.separator;
        ThemeUnzipper unzipper = new ThemeUnzipper(zipFile.getPath(), destinationPath);
        unzipper.unzip();
    }
}
