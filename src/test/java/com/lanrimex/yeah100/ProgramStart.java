package com.lanrimex.yeah100;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrimex.yeah100.act.welcome.StartActivity;
import com.lanrimex.yeah100.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start as Android would run it, under Robolectric: launches StartActivity, lets the
 * main looper run, starts each activity that the app asks for and prints the screen it lands on
 * (the activity and the texts it shows). The device's storage (yeah100.cfg) is kept in
 * target/program-state between runs; -Dfresh=true starts as a fresh install. -Dclick=TEXT[,TEXT...]
 * taps the views showing those texts, one after the other, as a user would. It talks to the server
 * on 127.0.0.1:8080 (res/raw/config) when one runs there, else to the replacement server in-process.
 * Run by the README's start command; `mvn test` does not run it (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    private static final File STATE = new File("target/program-state");

    @Test
    public void start() throws Exception {
        // the app's server (res/raw/config: 127.0.0.1:8080): one started by the README's command,
        // or else the replacement server in this process
        ReplacementServer server = null;
        try (Socket probe = new Socket("127.0.0.1", ReplacementServer.DEFAULT_PORT)) {
            System.out.println("using the server on port " + ReplacementServer.DEFAULT_PORT);
        } catch (IOException e) {
            server = new ReplacementServer();
            server.start(ReplacementServer.DEFAULT_PORT);
        }
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the device's storage
        SharedPreferences prefs = app.getSharedPreferences("yeah100.cfg", Context.MODE_PRIVATE);
        if (!Boolean.getBoolean("fresh") && STATE.exists()) {
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(STATE)) {
                saved.load(in);
            }
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : saved.stringPropertyNames()) {
                String value = saved.getProperty(key);
                if (value.equals("true") || value.equals("false")) {
                    editor.putBoolean(key, Boolean.parseBoolean(value));
                } else {
                    editor.putString(key, value);
                }
            }
            editor.commit();
        }
        Activity screen = land(Robolectric.buildActivity(StartActivity.class).setup().get());
        print(screen);
        String clicks = System.getProperty("click", "");
        for (String text : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            View view = find(root(screen), text);
            if (view == null) {
                System.out.println("no view shows \"" + text + "\"");
                break;
            }
            System.out.println("tap \"" + text + "\"");
            view.performClick();
            screen = land(screen);
            print(screen);
        }
        Properties state = new Properties();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            state.setProperty(e.getKey(), String.valueOf(e.getValue()));
        }
        try (FileOutputStream out = new FileOutputStream(STATE)) {
            state.store(out, "yeah100.cfg of the last run");
        }
        if (server != null) {
            server.stop();
        }
    }

    /** The last intent that land() saw the app hand on to another app. */
    public static Intent handedOn;

    /** Each activity that land() started: the activity that started it, and the intent. */
    private static final Map<Activity, Object[]> callers = new WeakHashMap<>();
    private static final List<ActivityController<Activity>> opened = new ArrayList<>();

    /**
     * Ends the screens land() opened, as Android does when the app's process ends: their timers
     * (the home tab's message poll) stop instead of polling into the next test.
     */
    public static void closeAll() {
        for (ActivityController<Activity> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the app itself
            }
        }
        opened.clear();
    }

    /**
     * Runs the main looper (animations, posted work, network answers) and starts each activity and
     * service the app asks for, until nothing new has happened for 3 s.
     */
    public static Activity land(Activity current) throws InterruptedException {
        long quietUntil = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quietUntil) {
            // the host draws a frame, as a screen does, at the frame's time: view animations run as
            // they are drawn
            View decor = current.getWindow().getDecorView();
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                    Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // an intent for another app (the package installer, a share chooser)
                System.out.println("handed on to another app: " + next);
                handedOn = next;
            } else if (next != null) {
                ActivityController<Activity> controller =
                        Robolectric.buildActivity(ProgramStart.<Activity>componentClass(next), next).setup();
                opened.add(controller);
                Activity started = controller.get();
                callers.put(started, new Object[] {current, next});
                current = started;
                quietUntil = System.currentTimeMillis() + 3000;
            } else if (current.isFinishing() && callers.containsKey(current)) {
                // back to the screen that started this one, with the result it set
                Object[] from = callers.remove(current);
                Activity caller = (Activity) from[0];
                if (!caller.isFinishing()) {
                    try {
                        shadowOf(caller).receiveResult((Intent) from[1], shadowOf(current).getResultCode(),
                                shadowOf(current).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // started with startActivity: no result to hand back
                    }
                    current = caller;
                    quietUntil = System.currentTimeMillis() + 3000;
                }
            }
            Intent service = shadowOf(current.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(ProgramStart.<Service>componentClass(service), service).create()
                        .startCommand(0, 1);
                quietUntil = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(20);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> componentClass(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View root(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return screen.getWindow().getDecorView();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.print(texts);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (t != null && t.length() > 0) {
                out.append("  ").append(t).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("  (").append(hint).append(")\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
