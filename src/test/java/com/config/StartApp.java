package com.config;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as Android would, under Robolectric (its host here). APP is created from
 * the manifest, then the launcher activity is started and what its screen shows is printed.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        TestSupport.gateway();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String activity = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        System.out.println("Launcher: " + activity);
        Activity screen = Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println(TestSupport.describe(screen.getWindow().getDecorView()));
    }
}
