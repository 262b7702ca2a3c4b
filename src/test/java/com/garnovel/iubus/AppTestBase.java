/*
 * Base for Robolectric tests. Before each test, setUpApp starts the API server and installs the
 * profile picture service, both only for the first test in the JVM. It points HttpActions at the
 * server and clears the app's static state so no test sees another's user, trips or location. It
 * also grants location permission and gives each test a new ANDROID_ID. The helpers pump the main
 * looper while waiting for background work, count the server's requests from the current device,
 * and read maps, views, dialog lists and started intents.
 */
package com.garnovel.iubus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.facebook.ProfilePictureService;
import com.facebook.Session;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.dbAdapter.IuBusDbAdapter;
import com.garnovel.iubus.httpActions.HttpActions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import iubuscoreapi.CoreApiServer;

/** Starts the API and picture stand-ins once, points the app at it and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the server outlives each test instance and is shared by all of them.
     */
    protected static CoreApiServer api;
    /**
     * Counter behind the per-test device ids: device-1, device-2, and so on.
     */
    private static int devices;
    protected String deviceId;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        if (api == null) {
            api = CoreApiServer.start(0);
            ProfilePictureService.install();
        }
        // Reassigned before every test, so every HttpActions call in the app reaches this server.
        HttpActions.URL_ENVIROMENT = api.baseUrl();
        // Clears the static state kept between tests: the database adapter instance, the active
        // session, and ApplicationContext's user, trip list, selected trips and location.
        IuBusDbAdapter.iuBusDbAdapter = null;
        Session.setActiveSession(null);
        ApplicationContext.setCurrentUser(null);
        ApplicationContext.setListViagem(null);
        ApplicationContext.setCurrentTripsSelect(null);
        ApplicationContext.setCurrentLocation(null);
        app = RuntimeEnvironment.getApplication();
        // Granted so screens using location, such as setMyLocationEnabled in Aguardando, run
        // without a SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new id per test; received() filters on it, so requests from earlier tests are never
        // counted.
        deviceId = "device-" + (++devices);
        // Utils.getDeviceId reads this setting, so the app posts with this test's id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs pending main-looper work, such as onPostExecute or runOnUiThread posts, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            // The short sleep lets background threads make progress between checks.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Requests the stand-in received from this test's device whose text starts with the prefix. */
    protected long received(String prefix) {
        // A request counts only if it starts with the prefix and contains this test's device id
        // anywhere in its text.
        return api.received().stream().filter(r -> r.startsWith(prefix) && r.contains(deviceId)).count();
    }

    protected static GoogleMap map(Activity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The items of a dialog's list (a menu's or setItems'), none while there is no dialog. */
    protected static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        // No dialog, or a dialog without a list, gives an empty list instead of failing.
        ListAdapter adapter = dialog == null || dialog.getListView() == null ? null : dialog.getListView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    protected Intent nextStarted() {
        // Consumes the intent: each call returns the next activity started, or null when none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static Class<?> classOf(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent; its component's class name is loaded so tests can compare it
        // with an activity class.
        return Class.forName(intent.getComponent().getClassName());
    }
}
