/*
 * Robolectric tests of ad pacing, run against a stub games list. TestSupport.launch starts
 * MainActivity on a given list body. Ads are counted by the log entries written under the "Ads"
 * tag, and the clock is moved with ShadowSystemClock to cross the 60 s or 1 s intervals. Launches
 * within one test share the App and its ad managers, so pacing carries over between activities.
 */
package com.melratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Each ad shown is counted by its log entry under the "Ads" tag.
     */
    static int adsShown() {
        return ShadowLog.getLogsForTag("Ads").size();
    }

    @Test
    public void gridShowsAnInterstitialFromTheSecondRunOn() throws Exception {
        // The interval is set to 0 so pacing never blocks, which leaves the first-run rule as the
        // only thing that holds the ad back.
        String body = TestSupport.stubJson("admob_grid_on").replace("\"admob_ads_interval\": 60", "\"admob_ads_interval\": 0");
        TestSupport.launch(body);
        // The first launch is the first run, so no interstitial is shown.
        assertEquals(0, adsShown());

        // The second launch is no longer the first run, so the grid shows one ad.
        MainActivity activity = TestSupport.launch(body).get();
        assertEquals(1, adsShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        assertEquals(3, ((GridView) activity.findViewById(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void gameStartShowsAnInterstitialOnceTheIntervalPassed() throws Exception {
        // Game 0 starts within 60 s of the manager's first request, so no ad is shown yet.
        WebviewActivity game = WebviewActivityTest.play(TestSupport.stubJson("admob_game_on"), 0);
        assertEquals(0, adsShown());
        assertEquals("http://games.example/tower-match/", shadowOf(WebviewActivityTest.webView(game)).getLastLoadedUrl());

        // 61 s is past the stub's 60 s interval.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        game = Robolectric.buildActivity(WebviewActivity.class, game.getIntent()).setup().get();
        assertEquals(1, adsShown());
        // The game page still loads after the ad is shown.
        assertEquals("http://games.example/tower-match/", shadowOf(WebviewActivityTest.webView(game)).getLastLoadedUrl());
    }

    @Test
    public void inGameAdNotLoadedYetResetsTheTimer() throws Exception {
        // With a 1 s interval, a 2 s clock step is enough for an ad to become available.
        WebviewActivity game = WebviewActivityTest.play(TestSupport.stubJson("admob_ingame_on").replace("\"admob_ads_interval\": 60", "\"admob_ads_interval\": 1"), 0);
        // This is the same bridge object the page calls through "Android".
        WebViewInterface bridge = (WebViewInterface) shadowOf(WebviewActivityTest.webView(game)).getJavascriptInterface("Android");
        AdmobManager admob = ((App) RuntimeEnvironment.getApplication()).getAdmobManager();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        bridge.submitHighscore("{}", "Tower Match");
        // The ad that had been loading since the manager was created is shown.
        assertEquals(1, adsShown());
        // The next ad is still loading when the interval has passed again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        bridge.submitHighscore("{}", "Tower Match");
        assertEquals(1, adsShown());
        // The not-loaded branch has just reset the timer and no time has passed since. Because 0 s
        // is less than 1 s, no ad is available.
        assertFalse(admob.adAvailable());
    }

    @Test
    public void promotionOnTheGridAndOnGameStartPacedByItsInterval() throws Exception {
        // Both promotion flags are on, so the grid's launch shows the promotion dialog and starts
        // the promotion's pacing.
        MainActivity main = TestSupport.launch(TestSupport.stubJson("new_app_grid_on", "new_app_game_on")).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The stub allows closing, so both buttons are visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_accept).getVisibility());

        // Tapping the picture dismisses the dialog, opens NEW_APP_URL and logs an Analytics event.
        dialog.findViewById(R.id.ad).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.melratec.newapp", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains(
                "category=ADS, action=Interstitial Ad Pressed, label=Cross Promotion")));

        // Within CUSTOM_ADS_INTERVAL of the grid's promotion the game starts without one.
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        ActivityController<WebviewActivity> game = Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity());
        game.setup();
        // The latest dialog is still the grid's dialog, which shows the game start produced none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // 61 s is past CUSTOM_ADS_INTERVAL's 60 s, so the next game start shows a new promotion.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Robolectric.buildActivity(WebviewActivity.class, game.getIntent()).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void promotionThatCannotBeClosedHidesItsButtonsAndIgnoresBack() throws Exception {
        // Setting new_app_can_close to false hides both buttons and makes the dialog ignore Back.
        TestSupport.launch(TestSupport.stubJson("new_app_grid_on").replace("\"new_app_can_close\": true", "\"new_app_can_close\": false"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_accept).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void bothActivitiesReportStartAndStop() throws Exception {
        ActivityController<MainActivity> main = TestSupport.launch(TestSupport.stubJson());
        ((GridView) main.get().findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // The WebviewActivity is set up and then paused and stopped, so both its start and stop
        // events get logged.
        Robolectric.buildActivity(WebviewActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().pause().stop();
        main.pause().stop();
        // Analytics writes lines of the form "start X" and "stop X" under the "Analytics" tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).toList().containsAll(java.util.List.of(
                "start MainActivity", "stop MainActivity", "start WebviewActivity", "stop WebviewActivity")));
    }
}
