/*
 * Tests the game screen through the grid by starting each test from TestSupport.launch, which
 * serves a stub games list and waits for MainActivity's spinner to go away. A tap on an in-app
 * game finishes MainActivity and starts WebviewActivity, while a tap on a web game starts a
 * browser intent and keeps the grid open. The JavaScript bridge and the back key are then driven
 * by hand. The Ads log comes from the InterstitialAd stub.
 */
package com.melratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /** Launches against body, taps the grid's game at position and starts the game screen it asked for. */
    static WebviewActivity play(String body, int position) throws Exception {
        MainActivity main = TestSupport.launch(body).get();
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, position, position);
        // An in-app game replaces the grid, so MainActivity must be finishing (compare the web tap
        // below).
        assertTrue(main.isFinishing());
        // Reads the intent that the tap recorded, which is consumed by this read. It is null if no
        // activity was started.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WebviewActivity.class, started).setup().get();
    }

    static WebView webView(WebviewActivity game) {
        // The WebView is the first child of the R.id.webview container, not the container itself.
        return (WebView) ((ViewGroup) game.findViewById(R.id.webview)).getChildAt(0);
    }

    @Test
    public void html5TapLoadsTheGameAndHidesTheOverlayWhenFinished() throws Exception {
        WebviewActivity game = play(TestSupport.stubJson(), 0);
        WebView webView = webView(game);
        View loading = game.findViewById(R.id.loading);

        assertEquals("http://games.example/tower-match/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Robolectric loads no page, so the test calls the client's onPageFinished itself to reach
        // the hide step.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://games.example/tower-match/");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void webTapOpensTheGamesUrlAndKeepsTheGrid() throws Exception {
        MainActivity main = TestSupport.launch(TestSupport.stubJson()).get();
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, 2, 2);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://games.example/viking-king/", started.getDataString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void highscoreFromThePageShowsAnInterstitial() throws Exception {
        // Switches the in-game ads flag on and sets the interval to 0, so the first highscore can
        // show an ad without waiting.
        WebviewActivity game = play(TestSupport.stubJson("admob_ingame_on").replace("\"admob_ads_interval\": 60", "\"admob_ads_interval\": 0"), 1);
        WebViewInterface bridge = (WebViewInterface) shadowOf(webView(game)).getJavascriptInterface("Android");

        // The bridge is called off the main thread, as JavaScript would call it. After join,
        // idle() runs on the main looper whatever the bridge posted there.
        Thread page = new Thread(() -> bridge.submitHighscore("{\"score\":10}", "Drift Race"));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The stub logs one "Ads" line for each interstitial it shows.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void backReopensTheGridUnlessOneGameIsSet() throws Exception {
        WebviewActivity game = play(TestSupport.stubJson(), 0);
        WebView webView = webView(game);
        game.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertTrue(shadowOf(webView).wasDestroyCalled());

        // A non-empty game_url makes the launch start the game directly. That intent is taken on
        // the next line.
        MainActivity main = TestSupport.launch(TestSupport.stubJson().replace("\"game_url\": \"\"", "\"game_url\": \"http://games.example/solo\"")).get();
        game = Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        game.onBackPressed();
        // With one game set, back finishes the game without reopening the grid.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(game.isFinishing());
    }
}
