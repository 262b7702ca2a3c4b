package com.garnovel.iubus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garnovel.iubus.activities.HomeIuBus;
import com.garnovel.iubus.activities.ScreenSlidePagerHelpActivity;
import com.garnovel.iubus.activities.SplashScreen;
import com.garnovel.iubus.services.AvisoService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void splashLogsInAndOpensHelpOnFirstLaunchThenHome() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        assertEquals(AvisoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> received("POST iubus-core-api/user/login") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ScreenSlidePagerHelpActivity.class, classOf(nextStarted()));

        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeIuBus.class, classOf(nextStarted()));
    }
}
