/*
 * Tests the theme screen against a theme server on a free loopback port. Each test starts its own
 * server and points the static ThemeListTask.hostUrl at it, and tearDown stops it. Helpers open
 * ActivityThemes and switch it to the online catalogue through the menu. They also poll for
 * background results while draining the main looper, click list rows by item name and locate a
 * theme's installed folder on external storage.
 */
package com.jalretix.bestwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.jalretix.bestwidgets.themes.OnlineThemeAdapter;
import com.jalretix.bestwidgets.themes.ThemeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import servers.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private ThemeServer server;

    @Before
    public void setUp() throws Exception {
        server = new ThemeServer(0);
        // hostUrl is static, so it is set again for every test; a stale value would still name the
        // previous test's stopped server.
        ThemeListTask.hostUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ActivityThemes open(String skinName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityThemes.class)
                .putExtra("THEME_TYPE", 0).putExtra("SKIN_NAME", skinName);
        return Robolectric.buildActivity(ActivityThemes.class, intent).setup().get();
    }

    /**
     * Polls up to 200 times 50 ms apart, about 10 seconds, idling the main looper each round so
     * results posted from background work are delivered. The test fails with "timed out" if the
     * condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    /**
     * The menu item swaps the list's adapter asynchronously, so this waits until an
     * OnlineThemeAdapter is installed.
     */
    private static OnlineThemeAdapter showOnline(ActivityThemes activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.addThemeButton);
        waitFor(() -> activity.themeList.getAdapter() instanceof OnlineThemeAdapter);
        return (OnlineThemeAdapter) activity.themeList.getAdapter();
    }

    /**
     * Items are compared to the name with equals, and the first matching row is clicked with
     * position and id both set to its index. A name that is not listed fails the test.
     */
    private static void click(ActivityThemes activity, String name) {
        ListAdapter adapter = activity.themeList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(name)) {
                activity.themeList.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " not listed");
    }

    private static File installed(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.jalretix.bestwidgets/files/themes/bkg/" + name);
    }

    @Test
    public void downloadedThemeIsInstalledAppliedAndDeleted() throws Exception {
        ActivityThemes activity = open("");
        OnlineThemeAdapter online = showOnline(activity);
        // The catalogue served here lists three themes.
        assertEquals(3, online.getCount());
        click(activity, "Ocean Blue");
        // Confirming the dialog downloads the chosen theme; the wait ends once the adapter has
        // recorded an installed URL.
        activity.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> online.installedUrls != null && !online.installedUrls.isEmpty());
        assertTrue(new File(installed("Ocean Blue"), "widget_bg.9.png").isFile());
        // The recorded URL percent-encodes the space in the name, giving Ocean%20Blue.png under
        // themes2/bkg/.
        assertEquals(server.getBaseUrl() + "themes2/bkg/Ocean%20Blue.png", online.installedUrls.get(0));
        View row = online.getView(0, null, activity.themeList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.theme_applied).getVisibility());

        // back to the installed themes: apply it
        activity.onBackPressed();
        // Back returns to the installed list, where the downloaded theme is now one of two
        // entries.
        ThemeAdapter local = (ThemeAdapter) activity.themeList.getAdapter();
        assertEquals(2, local.getCount());
        click(activity, "Ocean Blue");
        activity.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Applying hands the theme name back in the result intent and finishes the screen.
        assertEquals("Ocean Blue", shadowOf(activity).getResultIntent().getStringExtra("SKIN_NAME"));
        assertTrue(activity.isFinishing());

        // a new list knows it as installed; delete it
        activity = open("Ocean Blue");
        OnlineThemeAdapter again = showOnline(activity);
        // A fresh screen, opened with this theme as the current skin, marks it installed as soon
        // as the catalogue loads.
        assertTrue(again.installedUrls.contains(server.getBaseUrl() + "themes2/bkg/Ocean%20Blue.png"));
        activity.onBackPressed();
        click(activity, "Ocean Blue");
        // The negative button deletes the theme: its folder is gone, the screen's skin name
        // becomes empty and the installed list drops to one entry.
        activity.dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(installed("Ocean Blue").exists());
        assertEquals("", activity.skinName);
        assertEquals(1, activity.themeList.getAdapter().getCount());
    }

    @Test
    public void aRecreatedScreenKeepsItsThemeType() {
        // THEME_TYPE 3 titles the screen customize_weather, and that title must survive recreate.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityThemes.class)
                .putExtra("THEME_TYPE", 3).putExtra("SKIN_NAME", "Storm");
        ActivityController<ActivityThemes> controller = Robolectric.buildActivity(ActivityThemes.class, intent).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityThemes activity = controller.get();
        assertEquals(activity.getString(R.string.customize_weather),
                ((Toolbar) activity.findViewById(R.id.Toolbar)).getTitle().toString());
    }

    @Test
    public void searchNarrowsTheCatalogue() throws Exception {
        ActivityThemes activity = open("");
        showOnline(activity);
        // "SUN" finds only Sunset, so the search ignores case.
        activity.searchEditText.setText("SUN");
        activity.findViewById(R.id.ThemeSearchButton).performClick();
        waitFor(() -> activity.themeList.getAdapter() instanceof OnlineThemeAdapter);
        assertEquals(1, activity.themeList.getAdapter().getCount());
        assertEquals("Sunset", activity.themeList.getAdapter().getItem(0));

        // A term matching no theme shows the warning bar with the not-found text instead of a
        // list.
        activity.searchEditText.setText("plaid");
        activity.findViewById(R.id.ThemeSearchButton).performClick();
        waitFor(() -> activity.warningBar.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.conf_themes_notfound), activity.warningText.getText().toString());
    }

    @Test
    public void unreachableHostIsReported() throws Exception {
        ActivityThemes activity = open("");
        showOnline(activity);
        // Stopping the server after the list has loaded makes the download fail with the themefail
        // toast, and nothing is installed.
        server.stop();
        click(activity, "Forest");
        activity.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.themefail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(installed("Forest").exists());

        // The socket only reserves a free port and is closed when the try block ends. By the time
        // of the refresh, no socket of this test listens there, and the screen reports the
        // catalogue unavailable.
        try (ServerSocket socket = new ServerSocket(0)) {
            ThemeListTask.hostUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/apps/bestwidgets/";
        }
        activity.onRefresh();
        waitFor(() -> activity.warningBar.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.conf_themes_unavailable), activity.warningText.getText().toString());
    }
}
