/*
 * Robolectric tests of MainActivity's launch. They check that a fetched list overwrites Settings
 * and fills the grid, and that a missing connection or an unreadable body ends in a dialog whose
 * button finishes the activity. They also check that a game_url opens one game directly and that
 * Back on the grid asks before exiting. Dialog button clicks post their work, so the main looper
 * is idled before checking the result.
 */
package com.melratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchAppliesEveryKeyAndShowsTheGrid() throws Exception {
        // Every value differs from the one Settings starts with.
        MainActivity activity = TestSupport.launch(TestSupport.stubJson().replace("false", "true")
                .replace("\"new_app_can_close\": true", "\"new_app_can_close\": false").replace("60", "45")).get();

        // game_url is an empty string in the stub, and the replacements touch only false, true and
        // 60, so the value stays empty.
        assertEquals("", Settings.GAME_URL);
        assertEquals(3, Settings.GAME_LIST.size());
        assertEquals("highscore", Settings.GAME_LIST.get(1).type);
        assertEquals("http://games.example/viking-king/", Settings.GAME_LIST.get(2).url);
        // Both intervals came from "60" in the stub and were replaced by 45.
        assertEquals(45, Settings.INTERSTITIAL_ADS_INTERVAL);
        assertEquals(45, Settings.CUSTOM_ADS_INTERVAL);
        assertEquals("http://games.example/privacy", Settings.PRIVACY_URL);
        assertEquals("market://search?q=pub:Melratec", Settings.MORE_GAMES_URL);
        assertEquals("market://details?id=com.melratec.newapp", Settings.NEW_APP_URL);
        // Settings keeps the promotion image address percent-encoded, exactly as the list gave it.
        assertEquals("http%3A%2F%2F127.0.0.1%3A8000%2Fthumbs%2Fpromo.png", Settings.NEW_APP_IMAGE_URL);
        assertFalse(Settings.NEW_APP_CAN_CLOSE);
        assertTrue(Settings.ADMOB_GRID_ON && Settings.ADMOB_GAMES_ON && Settings.ADMOB_INGAME_ON);
        assertTrue(Settings.NEW_APP_GRID_ON && Settings.NEW_APP_GAMES_ON);
        // The flag is stored in the package-named preferences, which is where NotificationAlarm
        // reads it.
        assertTrue(activity.getSharedPreferences("com.melratec", Context.MODE_PRIVATE).getBoolean("autoNotifications", false));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void noConnectionShowsNoWifiAndCloseFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Wifi", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the finish() call that the button's click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aListThatCannotBeReadStopsTheSpinnerAndSaysSo() throws Exception {
        // A body that is not JSON cannot be parsed as the list, which leads to the Error dialog.
        MainActivity activity = TestSupport.launch("Service unavailable").get();

        // The spinner is hidden once loading fails.
        assertEquals(View.GONE, activity.findViewById(R.id.pwv_spinner).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameUrlOpensThatGameAlone() throws Exception {
        // When game_url is not empty, the activity skips the grid and starts that game directly.
        MainActivity activity = TestSupport.launch(TestSupport.stubJson()
                .replace("\"game_url\": \"\"", "\"game_url\": \"http://games.example/solo\"")).get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://games.example/solo", Settings.LAST_PLAYED.url);
        assertEquals("http://games.example/solo/icons/icon.jpg", Settings.LAST_PLAYED.thumb);
        // After starting the game, MainActivity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheGridAsksBeforeExiting() throws Exception {
        MainActivity activity = TestSupport.launch(TestSupport.stubJson()).get();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle());
        // The negative button keeps the grid open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
