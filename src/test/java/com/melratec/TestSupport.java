package com.melratec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Serves the stub games list (stubs/games.json, or a given body) on 127.0.0.1 and launches the app on it.
 */
class TestSupport {

    private static String served;
    private static HttpServer server;

    /** stubs/games.json, with the given switches turned on. */
    static String stubJson(String... on) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/games.json")), StandardCharsets.UTF_8);
        for (String key : on) {
            json = json.replace("\"" + key + "\": false", "\"" + key + "\": true");
        }
        return json;
    }

    /** Starts MainActivity against a server answering body, and waits until the grid, the game or the error is shown. */
    static ActivityController<MainActivity> launch(String body) throws IOException {
        served = body;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/games.json", exchange -> {
                byte[] bytes = served.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
        Settings.GAMES_LIST_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/games.json";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View spinner = controller.get().findViewById(R.id.pwv_spinner);
        idleUntil(() -> spinner.getVisibility() == View.GONE);
        return controller;
    }

    /** Runs the main looper, with the clock moving, until done holds (10 s at most). */
    static void idleUntil(BooleanSupplier done) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
