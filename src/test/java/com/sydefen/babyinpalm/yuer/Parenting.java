package com.sydefen.babyinpalm.yuer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.main.activity.ActivityMain;
import com.sydefen.babyinpalm.main.fragment.YuerPageFragment;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.ArticleFragment;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.MusicFragment;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.VideoFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** Test support: the main screen on its parenting tab, as the app shows it after a fresh start. */
class Parenting {
    /** The main screen, its parenting tab built anew (the tab pages are kept in statics, as in one app process). */
    static ActivityMain main() {
        return built().get();
    }

    /** The same, with its controller, to close it. */
    static ActivityController<ActivityMain> built() {
        ReflectionHelpers.setStaticField(YuerPageFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicFragment.class, "fragment", null);
        ReflectionHelpers.setStaticField(VideoFragment.class, "fragment", null);
        ReflectionHelpers.setStaticField(ArticleFragment.class, "fragment", null);
        ShadowChoreographer.setPaused(true); // a turning picture runs without end: frames must follow the clock
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        pass(100);
        return main;
    }

    /** Lets the time pass on the main thread. */
    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits until the condition holds, at most 10 s, the time passing on the main thread as it passes outside (a
     * screen's pending frame holds back its other messages until the frame's time has come), each time once the app's
     * background work has settled, as {@link Backend#waitFor} does (a tap fetches its song twice at once: both fetches
     * end before the player's answers run).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            Backend.settle();
            pass(50);
        }
        assertTrue(condition.call());
    }

    /** Taps a tab of the page. */
    static void tab(Fragment page, int position) {
        ((TabLayout) page.getView().findViewById(R.id.tabLayout)).getTabAt(position).select();
        pass(100);
    }

    /** Taps a row of a list or grid, as a person's tap on it. */
    static void tapRow(AdapterView<?> list, int position) {
        pass(100);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
