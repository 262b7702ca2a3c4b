/*
 * Tests the launch path. The launcher intent opens SplashScreen, which starts AvisoService and
 * logs in. It then moves to the help pager on the first launch and to HomeIuBus after that. A
 * second test checks that the help pager keeps its pages when recreated.
 */
package com.garnovel.iubus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garnovel.iubus.activities.HomeIuBus;
import com.garnovel.iubus.activities.ScreenSlidePagerHelpActivity;
import com.garnovel.iubus.activities.SplashScreen;
import com.garnovel.iubus.services.AvisoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class StartTest extends AppTestBase {

    @Test
    public void splashLogsInAndOpensHelpOnFirstLaunchThenHome() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        assertEquals(AvisoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one login POST must arrive; the two-second idle then lets the splash screen's
        // delayed move run.
        waitFor(() -> received("POST iubus-core-api/user/login") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ScreenSlidePagerHelpActivity.class, classOf(nextStarted()));

        // The second launch in the same test reaches HomeIuBus, so the first launch's visit to
        // help was stored beyond that activity.
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeIuBus.class, classOf(nextStarted()));
    }

    @Test
    public void helpPagesComeBackWhenTheScreenIsRecreated() throws Exception {
        ActivityController<ScreenSlidePagerHelpActivity> help = Robolectric.buildActivity(ScreenSlidePagerHelpActivity.class).setup();
        // recreate destroys the activity and builds it again from saved state, which is when the
        // pages must come back.
        help.recreate();
        ViewPager pager = (ViewPager) help.get().findViewById(R.id.pager);
        List<View> entendi = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) entendi.add(pager.getChildAt(i).findViewById(R.id.btn_entendi));
        // Sorting by the visibility constants (VISIBLE is 0, INVISIBLE is 4) makes the check
        // independent of child order. It expects two pages, only one of which shows its Entendi
        // button, and tapping that button opens HomeIuBus.
        entendi.sort(Comparator.comparing(View::getVisibility));
        assertEquals(List.of(View.VISIBLE, View.INVISIBLE), entendi.stream().map(View::getVisibility).collect(Collectors.toList()));
        entendi.get(0).performClick();
        assertEquals(HomeIuBus.class, classOf(nextStarted()));
    }
}
