/*
 * Checks that the app starts as Android would under Robolectric: the application object comes from
 * the manifest, the launcher intent resolves to the login screen, and that screen shows its
 * version, both input fields and the login button.
 */
package com.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.config.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: APP from the manifest, then the launcher activity with its views. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Answers the app's pending requests and then destroys every screen opened through
        // TestSupport.build, so nothing carries into the next test.
        TestSupport.tearDown();
    }

    @Test
    public void startsAppAndShowsLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof APP);

        // setPackage limits the lookup to the app's own package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.config");
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);

        // Going through TestSupport.build rather than Robolectric directly registers the screen so
        // that tearDown ends it.
        LoginActivity login = TestSupport.build(LoginActivity.class, launcher).get();
        assertEquals("V1.0.0", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(login.findViewById(R.id.et_name) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_pwd) instanceof EditText);
        assertEquals("登录", ((Button) login.findViewById(R.id.bt_login)).getText().toString());
    }
}
