package com.melratec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Process-wide settings. MainActivity overwrites most of them from the games list it fetches.
 */
public class Settings {

    // The system property "games.list.url" points a run at another server (the stub on this machine).
    public static String GAMES_LIST_URL = System.getProperty("games.list.url", "http://games-list.example/games.json");

    public static String GAME_URL = "";
    public static boolean ADMOB_GRID_ON = false;
    public static boolean ADMOB_GAMES_ON = false;
    public static boolean ADMOB_INGAME_ON = false;
    public static ArrayList<Game> GAME_LIST = new ArrayList<Game>();
    public static Game LAST_PLAYED;

    // Both intervals are in seconds.
    public static int INTERSTITIAL_ADS_INTERVAL = 60;
    public static int CUSTOM_ADS_INTERVAL = 60;

    public static boolean NEW_APP_GRID_ON = false;
    public static boolean NEW_APP_GAMES_ON = false;
    public static boolean NEW_APP_CAN_CLOSE = true;
    public static String NEW_APP_IMAGE_URL = "";
    public static String NEW_APP_URL = "";

    public static String PRIVACY_URL = "";
    public static String MORE_GAMES_URL = "";
    public static final String APP_MARKET_URL = "market://details?id=com.melratec";
    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.melratec";

    private static final String FIRST_RUN = "FirstRun";

    public static boolean getFirstRun(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(FIRST_RUN, true);
    }

    public static void updateFirstRun(Context context) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(FIRST_RUN, false).apply();
    }

    public static void restartFirstRun(Context context) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(FIRST_RUN, true).apply();
    }

    /**
     * Opens url with whatever app views it; with no such app the tap does nothing.
     */
    public static void gotoUrl(Activity activity, String url) {
        try {
            Intent goToURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            goToURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goToURL);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * For store and other non-http links (such as market://); they open the same way.
     */
    public static void gotoAdUrl(Activity activity, String url) {
        gotoUrl(activity, url);
    }
}
