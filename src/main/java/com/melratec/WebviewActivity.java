/*
 * Hosts a web game in a GameWebview. If AdMob is enabled and a loaded interstitial is ready, the
 * ad is shown first. In that case startGame runs from the ad listener once the ad closes or fails.
 * Otherwise startGame runs at once. startGame fetches the analytics tracker and may show a
 * cross-promotion dialog over the game. It then counts the play in shared preferences and loads
 * Settings.LAST_PLAYED into a new GameWebview behind a spinner overlay. Lifecycle callbacks
 * forward pause, resume and destroy to the webview once it exists, and report start and stop to
 * Google Analytics.
 */
package com.melratec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;

public class WebviewActivity extends Activity {

    /**
     * Assigned in startGame before showNewAppAd runs, so the promo image click handler always
     * finds it set.
     */
    private Tracker mTracker;
    /**
     * Stays null until startGame runs, which may wait for an interstitial to close, so every
     * lifecycle method checks it before use.
     */
    private GameWebview webview;


    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Falls through to startGame at once when ads are off, no manager exists, no ad is
        // available, or the ad has not finished loading.
        if (Settings.ADMOB_GAMES_ON) {
            final AdmobManager adManager = ((App) getApplication()).getAdmobManager();
            if (adManager != null && adManager.adAvailable()) {
                InterstitialAd adObj = adManager.getAd();
                if (adObj.isLoaded()) {
                    adObj.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {
                            // Requests a replacement ad for later screens, then starts the game
                            // only after this one is dismissed.
                            adManager.requestNewInterstitial();
                            startGame();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            adManager.requestNewInterstitial();
                            startGame();
                        }
                    });
                    adObj.show();
                } else {
                    // The ad is not ready, so the manager's timer is reset and the game starts
                    // without waiting.
                    adManager.resetTimer();
                    startGame();
                }
            } else {
                startGame();
            }
        } else {
            startGame();
        }
    }

    private void startGame() {
        App application = (App) getApplication();
        // Fetched first because the cross-promotion click handler sends its event through this
        // tracker.
        mTracker = application.getDefaultTracker();

        editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();

        AdManager cadm = ((App) getApplication()).getAdManager();

        //Cross Promotion
        if (Settings.NEW_APP_GAMES_ON && cadm.adAvailable()) {
            showNewAppAd();
        }

        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor prefs_editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        // The counter defaults to 0 when the key is absent, so a first play stores 1; a stored 3
        // becomes 4.
        int games_played = prefs.getInt("GamesPlayed", 0);

        //Save that this game started:
        games_played++;
        prefs_editor.putInt("GamesPlayed", games_played).apply();
        prefs_editor.putBoolean("Started", true).apply();

        final RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);

        ProgressWheelView pwv = (ProgressWheelView) findViewById(R.id.pwv_spinner);
        pwv.setVisibility(View.VISIBLE);
        pwv.setSpinSpeed(5);
        pwv.spin();

        final RelativeLayout webview_container = (RelativeLayout) findViewById(R.id.webview);

        // Hides the loading overlay when the page finishes; progress updates are ignored.
        WebViewCallbacks wvcb = new WebViewCallbacks() {
            @Override
            public void onPageFinished() {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onPageProgressChanged(int progress) {

            }
        };

        webview = new GameWebview(this, webview_container);
        // Loads the game recorded as last played, passing its id and url.
        webview.loadUrl(Settings.LAST_PLAYED.id, Settings.LAST_PLAYED.url, wvcb);

    }

    @Override
    public void onPause() {
        // The webview is paused before the activity's own pause handling runs.
        if (webview != null) {
            webview.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    public void onDestroy() {
        if(webview!=null){
            webview.onDestroy();
        }
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // When no fixed game URL is configured, Back returns to MainActivity; otherwise the
        // activity just closes.
        if (Settings.GAME_URL.isEmpty()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
            if(webview!=null){
                webview.onDestroy();
            }
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the cross-promotion dialog. Tapping the image logs an analytics event, opens
     * Settings.NEW_APP_URL and dismisses the dialog. Back can dismiss it only when
     * Settings.NEW_APP_CAN_CLOSE is set.
     */
    private void showNewAppAd() {
        final Activity activity = this;
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Settings.NEW_APP_CAN_CLOSE) {
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
        }
        dialog.setContentView(R.layout.dialog_new_app);

        ImageView ad = (ImageView) dialog.findViewById(R.id.ad);

        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ADS")
                        .setAction("Interstitial Ad Pressed")
                        .setLabel("Cross Promotion")
                        .build());

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.NEW_APP_URL));
                // The new-task flag launches the link in its own task rather than stacking it on
                // this game.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                dialog.dismiss();
            }
        });

        // Ion fetches the promo image into the view asynchronously, using the configured URL after
        // passing it through Strings.urlDecode.
        Ion.with(ad)
                .load(Strings.urlDecode(Settings.NEW_APP_IMAGE_URL));

        // Both buttons are shown and wired only when closing is allowed. Otherwise the image tap
        // is the way out of the dialog in this code.
        if (Settings.NEW_APP_CAN_CLOSE) {
            Button deny_btn = (Button) dialog.findViewById(R.id.btn_close);
            deny_btn.setVisibility(View.VISIBLE);
            deny_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button accept_btn = (Button) dialog.findViewById(R.id.btn_accept);
            accept_btn.setVisibility(View.VISIBLE);
            accept_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.NEW_APP_URL));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }
}
