package com.sydefen.babyinpalm.screen;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.sydefen.babyinpalm.screen.activity.ActivityScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    @Test
    public void firstRunAsksForConsent() {
        Robolectric.buildActivity(ActivityScreen.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
