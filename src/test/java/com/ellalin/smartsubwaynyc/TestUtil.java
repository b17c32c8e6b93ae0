package com.ellalin.smartsubwaynyc;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.common.WritableDbHelper;
import com.ellalin.smartsubwaynyc.item.StationItem;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests. */
class TestUtil {

    /** Each test starts with a fresh install: the databases are opened anew for its App. */
    static void freshInstall() throws Exception {
        for (Class<?> helper : new Class<?>[]{DbHelper.class, WritableDbHelper.class}) {
            for (Field field : helper.getDeclaredFields()) {
                if (field.getType() == helper) {
                    field.setAccessible(true);
                    if (field.get(null) != null) {
                        ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
                    }
                    field.set(null, null);
                }
            }
        }
        serveFeed();
    }

    /** The map screen, launched on a fresh install; the panel it opens at launch closes at once. */
    static MainActivity launch() throws Exception {
        freshInstall();
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        return main;
    }

    /** Runs the main looper, and waits for background work, until done() holds (at most 10 s). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets 400 ms of animations and posted work run. */
    static void waitForIdle() {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The map point of a station, with every line drawn there. */
    static StationItem station(String stationId, boolean dayMode) {
        DbHelper db = DbHelper.getInstance(context());
        Point crd = db.getCrdByStationId(stationId, dayMode);
        return db.getStationByCrd(crd, dayMode);
    }

    /** A single tap at (x, y) of the view, confirmed once the double-tap time has passed. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The service status feed at the serviceStatusUrl that the pom sets: the sample in stubs/, or
     * an error while the system property feedDown is set; each answer takes 300 ms, as over a
     * network, longer than the screens' 100 ms fade-in.
     */
    static void serveFeed() throws Exception {
        if (System.getProperty("feedServed") != null) {
            return;
        }
        final byte[] feed = Files.readAllBytes(Paths.get("stubs/serviceStatus.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18461), 0);
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            boolean down = System.getProperty("feedDown") != null;
            exchange.sendResponseHeaders(down ? 503 : 200, down ? -1 : feed.length);
            if (!down) {
                exchange.getResponseBody().write(feed);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("feedServed", "true");
    }
}
