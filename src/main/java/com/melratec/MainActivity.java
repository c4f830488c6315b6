/*
 * Serves as the launcher screen: it checks for a network connection, fetches a JSON configuration
 * with Ion, copies its values into the static Settings fields, and after a short delay either
 * opens a single configured game in WebviewActivity or shows the game grid. Interstitial and
 * cross-promotion ads may be shown before or over the grid, depending on the fetched flags and on
 * the AdmobManager and AdManager held by App. Settings is the state shared between this screen and
 * the activities it launches. The single-game path and playGame hand the chosen game to
 * WebviewActivity through Settings.LAST_PLAYED.
 */
package com.melratec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Points to this activity so the anonymous listeners and callbacks below can reach it.
     */
    private Activity mActivity;
    private ProgressWheelView progressWheelView;
    /**
     * Editor and reader work on the same private preferences file named after the package; this
     * class writes autoNotifications and Voted there and reads GamesPlayed and Voted.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    /**
     * Assigned only on the online path of onCreate; the cross-promotion tap handler uses it, and
     * that handler is reachable only through the same online path.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mActivity = this;
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();

        progressWheelView = (ProgressWheelView)findViewById(R.id.pwv_spinner);
        // The wheel keeps spinning until loadGrid hides it or the fetch fails.
        progressWheelView.setVisibility(View.VISIBLE);
        progressWheelView.setSpinSpeed(5);
        progressWheelView.spin();

        // Offline, no request is made and the only way forward is a dialog whose button closes the
        // activity.
        if(isInternetOn()){

            //Google analytics
            App application = (App)getApplication();
            mTracker = application.getDefaultTracker();

            // Created in onCreate on the UI thread, so the delayed loadGrid below runs on that
            // thread, where views may be changed.
            Handler handler = new Handler();
            // The request skips the cache and gives up after 10000 ms. When it fails, result is
            // null, so the first has() call throws and the catch shows the error dialog.
            Ion.with(this).load(Settings.GAMES_LIST_URL).noCache().setTimeout(10000).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // Each key overrides its Settings field only when present; an absent key
                    // leaves the earlier value of that field in place.
                    try{

                        if(result.has("game_url")){
                            Settings.GAME_URL = result.get("game_url").getAsString();
                        }

                        if(result.has("admob_grid_on")){
                            Settings.ADMOB_GRID_ON = result.get("admob_grid_on").getAsBoolean();
                        }
                        if(result.has("admob_game_on")){
                            Settings.ADMOB_GAMES_ON = result.get("admob_game_on").getAsBoolean();
                        }
                        if(result.has("admob_ingame_on")){
                            Settings.ADMOB_INGAME_ON = result.get("admob_ingame_on").getAsBoolean();
                        }
                        // This check sees GAME_LIST as it was before new_games below is parsed, so
                        // with an empty list and any ad flag on, the first-run state is restarted.
                        if(Settings.ADMOB_GRID_ON || Settings.ADMOB_GAMES_ON || Settings.ADMOB_INGAME_ON){
                            if(Settings.GAME_LIST.size()<=0){
                                Settings.restartFirstRun(mActivity);
                            }
                        }
                        if(result.has("new_games")) {
                            JsonArray gl = result.getAsJsonArray("new_games");

                            Gson gson = new Gson();

                            // TypeToken carries the generic ArrayList<Game> type to Gson, which
                            // cannot learn the element type from the class alone.
                            Settings.GAME_LIST = gson.fromJson(gl, new TypeToken<ArrayList<Game>>() {
                            }.getType());
                        }
                        // Unlike the other keys, a missing auto_notifications is stored as false
                        // rather than left unchanged.
                        if(result.has("auto_notifications")){
                            editor.putBoolean("autoNotifications", result.get("auto_notifications").getAsBoolean()).apply();
                        }else{
                            editor.putBoolean("autoNotifications", false).apply();
                        }
                        if(result.has("ads_interval")){
                            Settings.CUSTOM_ADS_INTERVAL = result.get("ads_interval").getAsInt();
                        }
                        if(result.has("new_app_grid_on")){
                            Settings.NEW_APP_GRID_ON = result.get("new_app_grid_on").getAsBoolean();
                        }
                        if(result.has("new_app_game_on")){
                            Settings.NEW_APP_GAMES_ON = result.get("new_app_game_on").getAsBoolean();
                        }
                        if(result.has("new_app_can_close")){
                            Settings.NEW_APP_CAN_CLOSE = result.get("new_app_can_close").getAsBoolean();
                        }
                        if(result.has("new_app_img")){
                            Settings.NEW_APP_IMAGE_URL = result.get("new_app_img").getAsString();
                        }
                        if(result.has("new_app_url")){
                            Settings.NEW_APP_URL = result.get("new_app_url").getAsString();
                        }
                        if(result.has("admob_ads_interval")){
                            Settings.INTERSTITIAL_ADS_INTERVAL = result.get("admob_ads_interval").getAsInt();
                        }
                        if(result.has("privacy_url")){
                            Settings.PRIVACY_URL = result.get("privacy_url").getAsString();
                        }
                        if(result.has("more_games_url")){
                            Settings.MORE_GAMES_URL = result.get("more_games_url").getAsString();
                        }

                        // Waits 2000 ms after the response has been applied before opening the
                        // game or the grid.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadGrid();
                            }
                        }, 2000);

                    }catch(Exception ex){
                        // The list could not be fetched or read: stop the spinner and say so.
                        progressWheelView.setVisibility(View.GONE);
                        // Not cancelable, so Close, which finishes the activity, is the only way
                        // out.
                        new AlertDialog.Builder(mActivity).setCancelable(false).setTitle("Error")
                                .setMessage("The games could not be loaded. Please try again later.").setPositiveButton("Close", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int id) {
                                finish();
                            }
                        }).show();
                    }
                }
            });

        }else{

            // Not cancelable either: back and outside taps are ignored, and Close ends the
            // activity.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("No Wifi");
            alertDialogBuilder.setMessage("You need internet connection to play our games.").setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int id) {
                    finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        // Runs on every launch, online or not, after the branches above have started their work.
        NotificationAlarm notificationAlarm = new NotificationAlarm();
        notificationAlarm.set(this);
    }

    /**
     * Chooses between single-game mode and the grid; in grid mode it decides whether an AdMob
     * interstitial comes first, and each grid branch reaches onGridLoad, directly or from the ad
     * listener.
     */
    private void loadGrid(){

        progressWheelView.setVisibility(View.GONE);

        //If we have one game play it
        if(!Settings.GAME_URL.isEmpty()){
            // A non-empty game_url means single-game mode: a GAME_URL of games/x gives the thumb
            // games/x/icons/icon.jpg. This screen is finished so back from the game does not
            // return to it.
            Settings.LAST_PLAYED = new Game();
            Settings.LAST_PLAYED.thumb = Settings.GAME_URL + "/icons/icon.jpg";
            Settings.LAST_PLAYED.url = Settings.GAME_URL;
            Intent intent = new Intent(mActivity, WebviewActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
        }else {

            if(Settings.ADMOB_GRID_ON) {
                AdmobManager adManager = ((App) getApplication()).getAdmobManager();
                // While Settings reports a first run, the interstitial is skipped and the
                // first-run state updated, so an ad can appear only on a later launch.
                if (Settings.getFirstRun(this)) {
                    Settings.updateFirstRun(this);
                    onGridLoad();
                }else if(adManager!=null && adManager.adAvailable()){
                    // adAvailable can be true while the ad itself is not loaded yet; that case
                    // resets the timer and shows the grid without an ad.
                    final InterstitialAd interstitialAd = adManager.getAd();
                    if(interstitialAd.isLoaded()){
                        interstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdLoaded() {

                            }

                            // The grid appears only once the ad is closed, and a new interstitial
                            // is requested so one can be ready for the next time.
                            @Override
                            public void onAdClosed() {
                                adManager.requestNewInterstitial();
                                onGridLoad();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A failure also continues to the grid, so the menu is still shown
                                // without an ad.
                                adManager.requestNewInterstitial();
                                onGridLoad();
                            }
                        });
                        interstitialAd.show();
                    }else{
                        adManager.resetTimer();
                        onGridLoad();
                    }
                } else {
                    onGridLoad();
                }
            }else{
                if(Settings.ADMOB_GRID_ON || Settings.ADMOB_GAMES_ON || Settings.ADMOB_INGAME_ON) {
                    ((App) getApplication()).getAdmobManager();
                }
                onGridLoad();
            }
        }
    }

    /**
     * Shows the menu and grid and wires their buttons; it may also open the cross-promotion dialog
     * and the rate prompt on top of the grid.
     */
    private void onGridLoad(){
        AdManager cadm = ((App)getApplication()).getAdManager();
        // The cross-promotion dialog needs both the fetched flag and AdManager's own availability.
        if(Settings.NEW_APP_GRID_ON && cadm.adAvailable()){
            showNewAppAd();
        }

        RelativeLayout menu = (RelativeLayout)findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);

        Button btn_more_games = (Button) findViewById(R.id.btn_more_games);
        btn_more_games.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Settings.MORE_GAMES_URL.startsWith("http://")){
                    Settings.gotoAdUrl(mActivity, Settings.MORE_GAMES_URL);
                }else{
                    Settings.gotoUrl(mActivity, Settings.MORE_GAMES_URL);
                }
            }
        });

        Button btn_rate = (Button) findViewById(R.id.btn_rate);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voted is stored before the store is opened, so the rate prompt in this method is
                // not shown again.
                editor.putBoolean("Voted", true).apply();
                // Tries the market URL first; if no app can handle it, falls back to APP_URL.
                try {
                    Intent goToURL = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.APP_MARKET_URL));
                    goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(goToURL);
                } catch (ActivityNotFoundException e) {
                    Intent goToURL = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.APP_URL));
                    goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(goToURL);
                }
            }
        });

        Button btn_privacy = (Button) findViewById(R.id.btn_privacy);
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no app able to open the privacy URL, the tap does nothing.
                try {
                    Intent goToURL = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.PRIVACY_URL));
                    goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(goToURL);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        // The adapter and the click handler below both use Settings.GAME_LIST, so a grid position
        // is an index into that list.
        ImageAdapter imageAdapter = new ImageAdapter(this, Settings.GAME_LIST, R.layout.thumb_view);

        GridView gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(imageAdapter);
        // A transparent selector hides the default highlight on touch.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playGame(mActivity, Settings.GAME_LIST, position);
            }
        });

        int gamesPlayed = sharedPreferences.getInt("GamesPlayed", 0);
        boolean voted = sharedPreferences.getBoolean("Voted", false);

        // The prompt shows when at least one game has been played, the count is a multiple of 3
        // and the user has not voted: counts 3, 6 and 9 show it, while 0, 4 or 5 do not.
        if(gamesPlayed%3==0 && gamesPlayed>0 && !voted){
            //Dialog with rate
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("Rate us!");
            alertDialogBuilder.setMessage("We hope you like our games and we want your opinion.").setCancelable(false).setNegativeButton("Not now", new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setPositiveButton("Rate", new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, int id){
                    // Same market-then-fallback flow as the rate button, with Voted set first.
                    editor.putBoolean("Voted", true).apply();
                    try {
                        Intent goToURL = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.APP_MARKET_URL));
                        goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(goToURL);
                    } catch (ActivityNotFoundException e) {
                        Intent goToURL = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.APP_URL));
                        goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(goToURL);
                    }
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onStart() {
        // Paired with reportActivityStop in onStop, so analytics measures the span in which this
        // screen is visible.
        super.onStart();
        //Google analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //Google analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; leaving needs the confirmation dialog.
        backPressed();
    }

    private void backPressed(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Exit");
        alertDialogBuilder.setMessage("Are you sure you want to exit?").setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int id) {
                mActivity.finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Acts by game type: html5 and highscore games are copied into Settings.LAST_PLAYED and opened
     * in WebviewActivity, closing this screen; web games open their url in another app; any other
     * type does nothing. id is a list index, not the Game's id field.
     */
    private void playGame(final Activity activity, final ArrayList<Game> gl, final int id){
        if(gl.get(id).type.equals("html5") || gl.get(id).type.equals("highscore")){
            // A new Game is filled field by field, so LAST_PLAYED is a separate object from the
            // list entry.
            Settings.LAST_PLAYED = new Game();
            Settings.LAST_PLAYED.id = gl.get(id).id;
            Settings.LAST_PLAYED.type = gl.get(id).type;
            Settings.LAST_PLAYED.thumb = gl.get(id).thumb;
            Settings.LAST_PLAYED.name = gl.get(id).name;
            Settings.LAST_PLAYED.url = gl.get(id).url;
            Intent intent = new Intent(activity, WebviewActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }else if(gl.get(id).type.equals("web")){
            // If no app can handle the url, the tap is ignored.
            try{
                Intent goToURL = new Intent(Intent.ACTION_VIEW,Uri.parse(gl.get(id).url));
                goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(goToURL);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Tapping the image logs an analytics event and opens NEW_APP_URL. When NEW_APP_CAN_CLOSE is
     * false the dialog cannot be cancelled and gets no buttons, so tapping the image is the only
     * way to dismiss it.
     */
    private void showNewAppAd(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(Settings.NEW_APP_CAN_CLOSE){
            dialog.setCancelable(true);
        }else{
            dialog.setCancelable(false);
        }

        dialog.setContentView(R.layout.dialog_new_app);

        final Activity activity = this;

        ImageView ad = (ImageView)dialog.findViewById(R.id.ad);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Google analytics
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ADS")
                        .setAction("Interstitial Ad Pressed")
                        .setLabel("Cross Promotion")
                        .build());

                Intent goToURL = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.NEW_APP_URL));
                goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(goToURL);
                dialog.dismiss();
            }
        });

        // The configured image URL is decoded with Strings.urlDecode before Ion loads it into the
        // view.
        Ion.with(ad).load(Strings.urlDecode(Settings.NEW_APP_IMAGE_URL));

        if(Settings.NEW_APP_CAN_CLOSE){
            // Both buttons are made visible only here, when closing is allowed.
            Button deny_btn = (Button)dialog.findViewById(R.id.btn_close);
            deny_btn.setVisibility(View.VISIBLE);
            deny_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button accept_btn = (Button)dialog.findViewById(R.id.btn_accept);
            accept_btn.setVisibility(View.VISIBLE);
            accept_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToURL = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.NEW_APP_URL));
                    goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(goToURL);
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Request code handed to the error dialog so a result from the resolution can be matched
        // to this check.
        final  int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Returns false whenever services are not ready, whether or not a resolution dialog could
        // be offered.
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Counts as online only when an active network exists and is connected; no active network
     * gives null and therefore false.
     */
    private boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        return connec.getActiveNetworkInfo() != null &&
                connec.getActiveNetworkInfo().isConnected();
    }
}
