/*
 * Walks the app from its launcher intent through at most five screens, building each started
 * activity with the intent that started it. For each screen it advances the main looper and prints
 * the texts of all shown TextViews. It then advances two more seconds and takes the next started
 * intent. When none came and an Entendi button is shown, it taps the button and takes the intent
 * that follows. The request log is printed at the end.
 */
package com.garnovel.iubus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovel.iubus.httpActions.HttpActions;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The start command (see README): runs the app from its launcher activity and prints each screen reached. */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + HttpActions.URL_ENVIROMENT);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when no activity was started or after five screens, so screens that start
        // each other cannot loop forever.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            waitFor(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
            // The two-second wait lets delayed navigation, such as the splash screen's, start the
            // next activity before nextStarted is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = nextStarted();
            View entendi = shown(activity.getWindow().getDecorView(), R.id.btn_entendi);
            if (intent == null && entendi != null) {
                System.out.println("  (taps \"Entendi\")");
                entendi.performClick();
                intent = nextStarted();
            }
        }
        System.out.println("Stand-in received: " + api.received());
    }

    /**
     * Searches depth-first: a view that is not shown hides its whole subtree, and the first shown
     * match wins.
     */
    private static View shown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append("\n  | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
