/*
 * Opens every activity the app's manifest declares, with a signed-in user whose wallet is empty,
 * and fails on any screen that shows no content. It then checks that MainActivity shows the
 * datasubmit view when started plainly, and the elecbill view when its FRAGMENT extra is
 * "electricity".
 */
package com.ixbera.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;

public class ScreensTest extends HostTest {
    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        user(newMobile(), 0);
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // A floor of 35 keeps the loop from passing on a short or empty list.
        assertTrue(activities.length >= 35);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(app, info.name).putExtra("amount", "10");
            Activity activity = open(intent);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The class name is the failure message, so it names the screen that came up empty.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }

    @Test
    public void mainActivityHostsTheFragmentTheDashboardPicks() {
        assertNotNull(open(MainActivity.class).findViewById(R.id.datasubmit));
        Intent electricity = new Intent(app, MainActivity.class).putExtra(MainActivity.FRAGMENT, "electricity");
        assertNotNull(open(electricity).findViewById(R.id.elecbill));
    }
}
