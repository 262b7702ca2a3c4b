/*
 * Covers the home screen, Facebook sign-in and sign-out, the settings switch and the help screen.
 * Home is opened through openHomeOnLoggedInDevice, which registers the device on the server and
 * waits for the current user to arrive. It keeps the ActivityController in a field so a test can
 * later pause and resume that same activity. Clicks are checked by reading the next started
 * intent.
 */
package com.garnovel.iubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import com.facebook.Session;
import com.garnovel.iubus.activities.EscolhaLinhaSentido;
import com.garnovel.iubus.activities.EscolhaLinhaSentidoAviso;
import com.garnovel.iubus.activities.HelpActivity;
import com.garnovel.iubus.activities.HomeIuBus;
import com.garnovel.iubus.activities.MeusAmigos;
import com.garnovel.iubus.activities.SettingsActivity;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Home with its Facebook sign-in and sign-out, Settings and the help screen. */
public class HomeTest extends AppTestBase {
    /**
     * Kept so a test can pause and resume the home activity it opened.
     */
    private ActivityController<HomeIuBus> home;

    private HomeIuBus openHomeOnLoggedInDevice() throws Exception {
        // Registering first lets the home screen's user request find this device.
        HttpActions.login(deviceId, "");
        home = Robolectric.buildActivity(HomeIuBus.class).setup();
        waitFor(() -> ApplicationContext.getCurrentUser() != null);
        return home.get();
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStarted();
    }

    @Test
    public void homeFetchesUserAndOpensScreensWebPagesAndSettings() throws Exception {
        HomeIuBus activity = openHomeOnLoggedInDevice();
        assertEquals(1, received("GET iubus-core-api/user imei_celular="));
        assertEquals(deviceId, ApplicationContext.getCurrentUser().getImeiCelular());

        int[][] buttons = {{R.id.img_pegar_onibus, R.drawable.button_pegar_onibus_hover},
                {R.id.img_meus_amigos, R.drawable.button_meus_amigos_hover},
                {R.id.img_meus_avisos, R.drawable.button_avisa_ai_hover}};
        Class<?>[] screens = {EscolhaLinhaSentido.class, MeusAmigos.class, EscolhaLinhaSentidoAviso.class};
        // Each button opens its own screen and then shows its hover drawable, identified by the
        // resource it was created from.
        for (int i = 0; i < 3; i++) {
            assertEquals(screens[i], classOf(click(activity, buttons[i][0])));
            ImageView button = (ImageView) activity.findViewById(buttons[i][0]);
            assertEquals(buttons[i][1], shadowOf(button.getDrawable()).getCreatedFromResId());
        }

        // The two image links open web pages through view intents rather than screens of the app.
        Intent web = click(activity, R.id.img_va_de_onibus);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=br.com.fetranspor.vadeonibus", web.getDataString());
        web = click(activity, R.id.img_rio_card);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.cartaoriocard.com.br/", web.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class, classOf(nextStarted()));
    }

    @Test
    public void facebookSignInLogsInOnServerAndSignOutReturnsToDeviceUser() throws Exception {
        View loginButton = openHomeOnLoggedInDevice().findViewById(R.id.login_button);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        String facebookId = "fb-" + deviceId;

        loginButton.performClick();
        // The session is answered with an id, a name and an e-mail, completing the sign-in.
        Session.getActiveSession().answerOpenRequest(facebookId, "Ana Łucja Souza", "ana@example.com");
        // Sign-in counts as done only when the user carries the Facebook id and the trip history
        // was fetched once. After that the login post, the stored id, the sharing preference set
        // to "true" and the hidden button are checked.
        waitFor(() -> facebookId.equals(ApplicationContext.getCurrentUser().getIdFacebook())
                && received("GET iubus-core-api/viagem/historico") == 1);
        assertEquals(1, received("POST iubus-core-api/facebook/login imei_celular=" + deviceId + "&id_facebook=" + facebookId + "&nome=Ana Łucja Souza"));
        assertEquals(facebookId, ApplicationContext.getCurrentUserFacebookId());
        assertEquals("true", Utils.getPref(SettingsActivity.KEY_SHARE_LOCATION, app));
        assertTrue(api.received().contains("GET iubus-core-api/viagem/historico imei_celular=" + deviceId + "&id_facebook=" + facebookId));
        assertEquals(View.INVISIBLE, loginButton.getVisibility());

        // The activity goes through pause and resume before the second click, which signs out. The
        // stored id becomes empty, the button shows again, the user is fetched a second time by
        // device id, and the history is fetched with an empty Facebook id.
        home.pause().resume();
        loginButton.performClick();
        assertEquals("", ApplicationContext.getCurrentUserFacebookId());
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        waitFor(() -> ApplicationContext.getCurrentUser().getIdFacebook() == null
                && received("GET iubus-core-api/viagem/historico") == 2);
        assertEquals(2, received("GET iubus-core-api/user imei_celular="));
        assertTrue(api.received().contains("GET iubus-core-api/viagem/historico imei_celular=" + deviceId + "&id_facebook="));

        // An account without an e-mail address signs in too.
        loginButton.performClick();
        // A null e-mail must still leave the user carrying the new Facebook id.
        Session.getActiveSession().answerOpenRequest("no-mail-" + deviceId, "Bia", null);
        waitFor(() -> ("no-mail-" + deviceId).equals(ApplicationContext.getCurrentUser().getIdFacebook()));
    }

    private static Switch openSettings() {
        return (Switch) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.switch_share_location);
    }

    @Test
    public void settingsSwitchShowsPreferenceAndPostsEachToggle() {
        Switch share = openSettings();
        // The switch starts checked. Each click writes the new value to preferences at once, while
        // the server post is awaited.
        assertTrue(share.isChecked());
        share.performClick();
        assertEquals("false", Utils.getPref(SettingsActivity.KEY_SHARE_LOCATION, app));
        waitFor(() -> received("POST iubus-core-api/user/sharelocation imei_celular=" + deviceId + "&value=false") == 1);

        // A fresh settings screen shows the saved "false", so the switch state comes from
        // preferences.
        share = openSettings();
        assertFalse(share.isChecked());
        share.performClick();
        assertEquals("true", Utils.getPref(SettingsActivity.KEY_SHARE_LOCATION, app));
        waitFor(() -> received("POST iubus-core-api/user/sharelocation imei_celular=" + deviceId + "&value=true") == 1);
    }

    @Test
    public void helpShowsBackgroundChosenByExtraAndDismissCloses() {
        int[][] cases = {{HelpActivity.HELP_ACTIVITY_PEGAR_ONIBUS, R.drawable.help_screen_pegar_onibus},
                {HelpActivity.HELP_ACTIVITY_AVISO, R.drawable.help_screen_aviso}};
        // For each help extra, the layout background is the matching drawable, and the layout's
        // second child closes the screen.
        for (int[] c : cases) {
            Intent intent = new Intent(app, HelpActivity.class).putExtra(HelpActivity.KEY_HELP_ACTIVITY, c[0]);
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            ViewGroup screen = help.findViewById(R.id.layout_help_screen);
            assertEquals(c[1], shadowOf(screen.getBackground()).getCreatedFromResId());
            screen.getChildAt(1).performClick();
            assertTrue(help.isFinishing());
        }
    }
}
