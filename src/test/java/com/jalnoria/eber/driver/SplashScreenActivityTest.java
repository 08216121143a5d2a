package com.jalnoria.eber.driver;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class SplashScreenActivityTest extends Harness {

    @Test
    public void launcherStartsSplashWhichFetchesSettingsThenOpensEntryScreen() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = launch(SplashScreenActivity.class, launch);
        assertEquals(Arrays.asList("getsettingdetail", "getappkeys"), server.paths());
        nextActivity(splash, MainActivity.class);
    }
}
