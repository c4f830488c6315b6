/*
 * Robolectric tests of the grid's menu and the rating prompt. They check that three games played
 * lead to a "Rate us!" dialog that is not shown again once answered. They also check that rating
 * falls back to the web page when no app takes the store link, and that each menu button starts an
 * ACTION_VIEW for its address.
 */
package com.melratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This clicks a menu button and returns the intent the application recorded as started, which
     * is null if nothing started.
     */
    private Intent click(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void threeGamesAskForARatingThatFallsBackToTheWebPage() throws Exception {
        // Playing game 0 once and relaunching it twice gives three games played.
        WebviewActivity game = WebviewActivityTest.play(TestSupport.stubJson(), 0);
        Robolectric.buildActivity(WebviewActivity.class, game.getIntent()).setup();
        Robolectric.buildActivity(WebviewActivity.class, game.getIntent()).setup();
        assertEquals(3, app.getSharedPreferences("com.melratec", Context.MODE_PRIVATE).getInt("GamesPlayed", 0));

        // The next launch with three games played shows the rating prompt.
        TestSupport.launch(TestSupport.stubJson());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Rate us!", shadowOf(dialog).getTitle());

        // Only a browser is installed: no app takes the store's link.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store address has a handler, so the market link fails and the page opens
        // instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.APP_URL)), browser);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.APP_URL, shadowOf(app).getNextStartedActivity().getDataString());

        TestSupport.launch(TestSupport.stubJson());
        // No new dialog appears, so answering the prompt stops it from returning.
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void menuButtonsOpenTheirAddresses() throws Exception {
        MainActivity activity = TestSupport.launch(TestSupport.stubJson()).get();

        assertEquals("market://search?q=pub:Melratec", click(activity, R.id.btn_more_games).getDataString());
        // The button reads MORE_GAMES_URL at click time, so the change takes effect right away.
        Settings.MORE_GAMES_URL = "http://games.example/more";
        assertEquals("http://games.example/more", click(activity, R.id.btn_more_games).getDataString());
        assertEquals(Settings.APP_MARKET_URL, click(activity, R.id.btn_rate).getDataString());
        // Pressing the rate button records Voted in the preferences.
        assertTrue(activity.getSharedPreferences("com.melratec", Context.MODE_PRIVATE).getBoolean("Voted", false));
        Intent privacy = click(activity, R.id.btn_privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://games.example/privacy", privacy.getDataString());

        // A link that no app opens leaves the menu as it is.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.btn_more_games).performClick();
        // The failed start is swallowed, and the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
