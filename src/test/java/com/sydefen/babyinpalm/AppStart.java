/*
 * Drives the whole app inside one Robolectric test: a server starts before the class and stops
 * after it, and the single test builds the launcher screen, advances time in 50 ms ticks, replays
 * the taps steps and prints the route of screens, the visible texts and the latest toast. In each
 * tick the harness does what the system would: it starts and stops services, opens the screen
 * whose intent Backend.next returns, closes finishing screens and hands results back, keeping that
 * state in current, open, controllers, forResult and services.
 */
package com.sydefen.babyinpalm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sydefen.babyinpalm.screen.activity.ActivityScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/**
 * The start: the host's part. Starts the back-end stand-in, launches the launcher screen, lets time
 * pass as a person waits, starts each screen that the app starts, and draws each to target/screens/.
 * A person's steps may be given in -Dtaps, separated by ';': a text to tap, "idname=text" to type,
 * or ">" to swipe a pager one page on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static SchoolServer server;
    /**
     * Simple class names in the order screens came to the front, uncovered ones included; its size
     * numbers the picture files, so the third screen shown is drawn as "3-" plus its name.
     */
    private final List<String> route = new ArrayList<>();
    private Activity current;
    /** The screens open, the newest first, and the intents that started one for a result. */
    private final java.util.Deque<Activity> open = new java.util.ArrayDeque<>();
    /**
     * FilterComparison compares intents the way filterEquals does, by fields such as action, data,
     * type, component and categories but not extras, so two for-result starts of the same screen
     * count as one entry.
     */
    private final java.util.Set<Intent.FilterComparison> forResult = new java.util.HashSet<>();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @BeforeClass
    public static void startServer() {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        MediaDevice.install();
        ShadowChoreographer.setPaused(true); // frames follow the clock, so a running animation does not rush time
        show(Robolectric.buildActivity(ActivityScreen.class).setup());
        // Six seconds are 120 ticks of 50 ms, run before any step.
        waitSeconds(6);
        String taps = System.getProperty("taps", "");
        // An empty property gives no steps; e.g. "Next;field=abc;>" is three steps: tap Next, type
        // abc into the view with id field, swipe the pager.
        for (String step : taps.isEmpty() ? new String[0] : taps.split(";")) {
            System.out.println("step: " + step);
            act(step);
            waitSeconds(3);
        }
        // route is never empty here, since the launcher was added to it; the final state is drawn
        // under the latest route number and overwrites that number's earlier picture.
        draw(current.getWindow().getDecorView(), route.size() + "-" + route.get(route.size() - 1));
        System.out.println("route: " + String.join(" -> ", route));
        Dialog dialog = showingDialog();
        List<String> texts = new ArrayList<>();
        texts(current.getWindow().getDecorView(), texts);
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("texts: " + texts);
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void show(ActivityController<?> controller) throws Exception {
        Activity activity = controller.get();
        controllers.put(activity, controller);
        current = activity;
        open.push(activity);
        route.add(activity.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the first frame lays the screen out
        draw(activity.getWindow().getDecorView(), route.size() + "-" + route.get(route.size() - 1));
    }

    private void waitSeconds(int seconds) throws Exception {
        // Each tick sleeps 50 ms of real time, letting work on other threads progress, then
        // advances the paused main-looper clock the same 50 ms, so both kinds of work move
        // together.
        for (int i = 0; i < seconds * 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Services come before any new screen, because only current's started and stopped
            // services are read and current may change below.
            services();
            // Draining these records which intents expect a result, so back() can deliver one when
            // that screen closes.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
                forResult.add(new Intent.FilterComparison(r.intent));
            }
            Intent intent = Backend.next(current);
            // At most one new screen opens per tick; the intent must name its component, whose
            // class is then loaded by name.
            if (intent != null) {
                Class<?> target = Class.forName(intent.getComponent().getClassName());
                show(Robolectric.buildActivity(target.asSubclass(Activity.class), intent).setup());
            } else if (current.isFinishing()) {
                back();
            }
            closeFinished();
        }
        Dialog dialog = showingDialog();
        if (dialog != null) {
            draw(dialog.getWindow().getDecorView(), route.size() + "-" + route.get(route.size() - 1) + "-dialog");
        }
    }

    /** A screen that closes uncovers the one below it that is still open, handing it its result, as the system does. */
    private void back() {
        Activity done = open.pop();
        controllers.remove(done).pause().stop().destroy();
        closeFinished();
        // With nothing left below, there is nothing to uncover or hand a result to.
        if (open.isEmpty()) {
            return;
        }
        current = open.peek();
        route.add(current.getClass().getSimpleName());
        // remove both tests and forgets the match, so a result reaches the uncovered screen at
        // most once, and only for a screen that was started for a result.
        if (forResult.remove(new Intent.FilterComparison(done.getIntent()))) {
            shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** Pauses, stops and destroys the screens that are finishing and no longer shown, as the system does. */
    private void closeFinished() {
        for (java.util.Iterator<Activity> i = open.iterator(); i.hasNext(); ) {
            Activity a = i.next();
            // current is skipped here; a finishing current screen is closed by back() instead,
            // which also uncovers the one below it.
            if (a != current && a.isFinishing()) {
                i.remove();
                controllers.remove(a).pause().stop().destroy();
            }
        }
    }

    /** Starts (once) and stops the services that the app starts and stops, as the system does. */
    private void services() throws Exception {
        for (Intent intent; (intent = shadowOf(current).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            // Every start, first or repeated, reaches onStartCommand with flags 0 and start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(current).getNextStoppedService()) != null; ) {
            // A stopped service is destroyed and forgotten, so a later start creates it anew; a
            // stop of one never started is ignored.
            ServiceController<?> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; once it is dismissed, an older one still showing is
        // not found.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void act(String step) {
        Dialog dialog = showingDialog();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Steps act on a showing dialog first, then a showing popup's content, then the current
        // screen.
        View root = dialog != null ? dialog.getWindow().getDecorView()
                : popup != null && popup.isShowing() ? popup.getContentView() : current.getWindow().getDecorView();
        if (step.equals(">")) {
            ViewPager pager = find(root, ViewPager.class);
            pager.beginFakeDrag();
            // Twenty moves of a twentieth of the width each add up to one page leftwards, e.g.
            // width 1080 gives 20 × -54 = -1080 pixels.
            for (int i = 0; i < 20; i++) {
                pager.fakeDragBy(-pager.getWidth() / 20f);
            }
            pager.endFakeDrag();
        } else if (step.contains("=")) {
            // The limit 2 keeps any later '=' in the text, e.g. "note=a=b" types "a=b" into the
            // view with id note.
            String[] kv = step.split("=", 2);
            int id = current.getResources().getIdentifier(kv[0], "id", current.getPackageName());
            ((TextView) root.findViewById(id)).setText(kv[1]);
        } else {
            // The match is on the whole visible text, e.g. a step "OK" does not match a view
            // showing "OK!".
            View view = withText(root, step);
            if (view == null) {
                throw new AssertionError("nothing shows " + step);
            }
            tap(view);
        }
    }

    /** A tap lands on the first view up the tree that takes it; in a list or grid, that is the row. */
    private static void tap(View view) {
        // Checked from the tapped view upwards: a clickable view inside a row is clicked itself
        // before the row is reached, and if the climb ends with neither a row nor a clickable
        // view, the tap does nothing.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // A view that is invisible or gone hides its whole subtree from the match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void draw(View view, String name) throws Exception {
        // A view not yet laid out has no size and is skipped, since a bitmap of width or height 0
        // cannot be created.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
