package com.torbetia.alexandrov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Plays Android's part for the app under Robolectric: builds each activity and service that the app
 * starts, hands activity results back to their callers, and idles the main looper until the app rests.
 * The servers of this machine that the app reaches (stubs/): a static HTTP server on localhost:8765
 * serving stubs/www, and the Firebase stand-in pointed at a copy of stubs/firebase.
 */
public class AppHost {
    public static final int HTTP_PORT = 8765;

    private static boolean s_served;
    private static volatile Path s_www;

    private static class Record {
        ActivityController<? extends Activity> controller;
        Record caller;
        Intent intent;
        int requestCode;
        boolean destroyed;
        boolean paused;
        boolean stopped;
    }

    private final List<Record> m_activities = new ArrayList<>();
    private final Map<Class<?>, Service> m_services = new HashMap<>();
    private int m_startId = 0;

    /** Starts the static HTTP server (once per JVM) and points the Firebase stand-in at a fresh copy of its data. */
    public static void serve(File firebaseDir) throws IOException {
        s_www = new File("stubs/www").getAbsoluteFile().toPath().normalize();
        startServers(firebaseDir);
    }

    /** As serve(firebaseDir), with the HTTP server on a fresh copy of stubs/www in wwwDir, which a test may change. */
    public static void serve(File firebaseDir, File wwwDir) throws IOException {
        copy(new File("stubs/www").toPath(), wwwDir.toPath());
        s_www = wwwDir.getAbsoluteFile().toPath().normalize();
        startServers(firebaseDir);
    }

    private static void startServers(File firebaseDir) throws IOException {
        if (!s_served) {
            s_served = true;
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
                server.createContext("/", exchange -> {
                    Path root = s_www;
                    Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                    if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.sendResponseHeaders(200, Files.size(file));
                        try (OutputStream out = exchange.getResponseBody()) {
                            Files.copy(file, out);
                        }
                    }
                    exchange.close();
                });
                server.start();
            } catch (java.net.BindException e) {
                // already served by this JVM, from another sandbox of the test runner
            }
        }
        copy(new File("stubs/firebase").toPath(), firebaseDir.toPath());
        System.setProperty("firebase.stub.dir", firebaseDir.getAbsolutePath());
        // the app keeps its settings in a singleton, which may still hold the previous test's application
        try {
            java.lang.reflect.Field settings = com.torbetia.alexandrov.stalk.content.SettingsManager.class.getDeclaredField("m_instance");
            settings.setAccessible(true);
            com.torbetia.alexandrov.library.content.LibrarySettingsManager manager =
                    (com.torbetia.alexandrov.library.content.LibrarySettingsManager) settings.get(null);
            if (manager != null && manager.getSharedPreferences()
                    != android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
                settings.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Builds the manifest's launcher activity and lets the app run until it rests. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher, null, -1);
        return rest();
    }

    /** Starts the activity that an intent names, as a launcher or a caller does. */
    public Activity start(Intent intent, Activity caller, int requestCode) throws Exception {
        Record record = new Record();
        record.intent = intent;
        record.requestCode = requestCode;
        for (Record r : m_activities)
            if (r.controller.get() == caller)
                record.caller = r;
        Activity top = top();
        if (top != null && !top.isFinishing()) {
            // an activity stays started behind a translucent one
            controllerOf(top).pause();
            recordOf(top).paused = true;
            if (!isTranslucent(intent)) {
                controllerOf(top).stop();
                recordOf(top).stopped = true;
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        record.controller = Robolectric.buildActivity(cls, intent);
        m_activities.add(record);
        record.controller.setup();
        return record.controller.get();
    }

    /** Idles the main looper and hands on what the app starts, until nothing new happens for a while. */
    public Activity rest() throws Exception {
        return rest(30);
    }

    /** As rest(), with the number of quiet rounds (of 50 ms, and 100 ms of the app's time) that count as rest. */
    public Activity rest(int quietRounds) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < quietRounds && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step())
                quiet = 0;
            else {
                quiet++;
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        }
        return top();
    }

    private boolean step() throws Exception {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent service = shadowApp.getNextStartedService();
        if (service != null) {
            Class<?> cls = Class.forName(service.getComponent().getClassName());
            Service s = m_services.get(cls);
            if (s == null) {
                s = Robolectric.buildService(cls.asSubclass(Service.class), service).create().get();
                m_services.put(cls, s);
            }
            s.onStartCommand(service, 0, ++m_startId);
            return true;
        }
        Activity top = top();
        ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
        if (next != null) {
            shadowOf(top).getNextStartedActivity();
            start(next.intent, top, next.requestCode);
            return true;
        }
        for (Record r : new ArrayList<>(m_activities)) {
            Activity a = r.controller.get();
            if (!r.destroyed && a.isFinishing()) {
                r.destroyed = true;
                boolean wasTop = a == top;
                if (!r.paused)
                    r.controller.pause();
                if (!r.stopped)
                    r.controller.stop();
                r.controller.destroy();
                m_activities.remove(r);
                if (r.caller != null && !r.caller.destroyed && !r.caller.controller.get().isFinishing()) {
                    if (wasTop && r.caller.stopped) {
                        r.caller.controller.restart();
                        r.caller.stopped = false;
                    }
                    if (r.requestCode >= 0)
                        shadowOf(r.caller.controller.get()).receiveResult(
                                r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    if (wasTop && r.caller.controller.get() == top()) {
                        r.caller.controller.resume();
                        r.caller.paused = false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private static boolean isTranslucent(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.res.Resources.Theme theme = app.getResources().newTheme();
        theme.applyStyle(app.getPackageManager().getActivityInfo(intent.getComponent(), 0).getThemeResource(), true);
        android.content.res.TypedArray a = theme.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }

    /** The activity on top: the last started one that is still there. */
    public Activity top() {
        return m_activities.isEmpty() ? null : m_activities.get(m_activities.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> controllerOf(Activity activity) {
        return (ActivityController<Activity>) recordOf(activity).controller;
    }

    private Record recordOf(Activity activity) {
        for (Record r : m_activities)
            if (r.controller.get() == activity)
                return r;
        return null;
    }

    /** The texts that a screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
