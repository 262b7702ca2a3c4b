/*
 * Drives the alert feature end to end under Robolectric. It lists saved alerts and toggles, opens
 * and removes them, then builds a new alert from a line, a direction, a map position and a radius
 * and stores it. It also starts and ends a trip from the alert map, checks which alerts the alerts
 * service notifies, checks the location logging service, and checks the alerts table across
 * migrations. Alerts are shared through Aviso and AvisoDAO, so later steps read back what earlier
 * steps wrote. Network work finishes off the main thread, so each check that depends on it waits
 * on a condition before asserting.
 */
package com.garnovel.iubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garnovel.iubus.activities.AvisoMap;
import com.garnovel.iubus.activities.EscolhaLinhaSentidoAviso;
import com.garnovel.iubus.activities.HomeIuBus;
import com.garnovel.iubus.activities.ResultadoViagem;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.dao.AvisoDAO;
import com.garnovel.iubus.dbAdapter.IuBusDbAdapter;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.Aviso;
import com.garnovel.iubus.model.ShapePointWrapper;
import com.garnovel.iubus.model.VehicleWrapper;
import com.garnovel.iubus.services.AvisoService;
import com.garnovel.iubus.services.LogLocalizacaoGeograficaService;
import com.garnovel.iubus.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Alerts: the list, a new alert, a trip, the alerts service, location logging and the alerts' storage. */
public class AvisoTest extends AppTestBase {

    @Test
    public void alertListShowsSavedAlertsTogglesOpensAndRemovesThem() throws Exception {
        // The alert is stored before the list screen is built, so the first load must find it.
        // Waiting for exactly one child also shows that no other rows are added.
        Aviso.insert(aviso("511 - Urca", 800, "S511U", true, -22.9495, -43.1906));
        EscolhaLinhaSentidoAviso screen = Robolectric.buildActivity(EscolhaLinhaSentidoAviso.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_avisos);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("511 - Urca", text(row, R.id.linha));
        assertEquals("Raio: 800m", text(row, R.id.raio));
        Switch active = row.findViewById(R.id.switch_aviso_ativo);
        assertTrue(active.isChecked());
        // Clicking the switch writes straight to storage: the stored alert reads as inactive right
        // after the click, with no save step.
        active.performClick();
        assertFalse(Aviso.getAll().get(0).isAtivo());

        // "Ver Aviso" opens the map in edit mode, and every field needed to redraw the alert
        // travels as an extra.
        chooseInContextMenu(list, "Ver Aviso");
        Intent view = nextStarted();
        assertEquals(AvisoMap.class, classOf(view));
        assertTrue(view.getBooleanExtra("edit", false));
        assertEquals(-22.9495, view.getDoubleExtra("latitude", 0), 0);
        assertEquals(-43.1906, view.getDoubleExtra("longitude", 0), 0);
        assertEquals("511 - Urca", view.getStringExtra("linha"));
        assertEquals("S511U", view.getStringExtra("shapeId"));
        assertEquals(800, view.getIntExtra("raio", 0));

        // Removing deletes the row from storage at once, while the list redraw is awaited
        // separately.
        chooseInContextMenu(list, "Remover Aviso");
        assertTrue(Aviso.getAll().isEmpty());
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void newAlertFollowsLineDirectionRadiusAndCameraThenIsSaved() throws Exception {
        EscolhaLinhaSentidoAviso list = Robolectric.buildActivity(EscolhaLinhaSentidoAviso.class).setup().get();
        ((EditText) list.findViewById(R.id.input_numero_linha)).setText("511");
        list.findViewById(R.id.btn_prosseguir).performClick();
        pickInDialog("Ataulfo de Paiva x Urca (via Botafogo)");
        pickInDialog("511 - Urca");
        Intent intent = nextStarted();
        assertEquals(AvisoMap.class, classOf(intent));
        assertEquals("S511U", intent.getStringExtra("shapeId"));

        AvisoMap screen = Robolectric.buildActivity(AvisoMap.class, intent).setup().get();
        GoogleMap map = map(screen);
        waitFor(() -> !map.getPolylines().isEmpty());
        // The drawn route has one point per shape point the server returns for the same shape id,
        // so no point is dropped or merged.
        assertEquals(HttpActions.getShapePoints("S511U").length, map.getPolylines().get(0).getPoints().size());
        List<String> titles = map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
        // Markers include a stop and the line's buses; bus titles start with the line name
        // followed by a suffix, so only the prefix is checked.
        assertTrue(titles.contains("3 - Praia de Botafogo / Voluntários"));
        assertTrue(titles.stream().anyMatch(t -> t.startsWith("511 - Urca - ")));

        // The circle centre is checked against this camera target later, so the move is flushed
        // through the main looper before the radius changes.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-22.95, -43.19)));
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar radius = (SeekBar) screen.findViewById(R.id.seekBar);
        // The bar runs from 0 to 32: its top, 32, reads 3500 m and 5 reads 800 m, and that same
        // 800 then appears as the circle radius and in the saved alert.
        assertEquals(32, radius.getMax());
        radius.setProgress(32);
        assertEquals("Defina o raio (3500 m)", text(screen, R.id.txt_raio));
        radius.setProgress(5);
        assertEquals("Defina o raio (800 m)", text(screen, R.id.txt_raio));
        Circle circle = map.getCircles().get(0);
        // Two radius changes still leave one circle, so each change replaces the circle instead of
        // adding another.
        assertEquals(1, map.getCircles().size());
        assertEquals(800, circle.getRadius(), 0);
        assertEquals(-22.95, circle.getCenter().latitude, 1e-9);
        assertEquals(-43.19, circle.getCenter().longitude, 1e-9);

        // Saving stores the camera target as the alert's position, shows the confirmation toast
        // and closes the screen.
        screen.findViewById(R.id.btn_registrar_aviso).performClick();
        Aviso saved = Aviso.getAll().get(0);
        assertEquals(Arrays.asList("511 - Urca", 800, "S511U", true), Arrays.asList(saved.getLinha(), saved.getRaio(), saved.getShapeId(), saved.isAtivo()));
        assertEquals(-22.95, saved.getLatitude(), 1e-9);
        assertEquals(-43.19, saved.getLongitude(), 1e-9);
        assertEquals("Pode deixar, te avisaremos quando o seu ônibus estiver chegando!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tripStartsOnlyNearTheRouteCountsFixesAndShowsResult() throws Exception {
        // The device is logged in before the map opens; the trip's end request later carries this
        // device id.
        HttpActions.login(deviceId, "reg");
        ShapePointWrapper[] route = HttpActions.getShapePoints("S511U");
        Aviso alert = aviso("511 - Urca", 800, "S511U", true, -22.9495, -43.1906);
        Intent intent = new Intent(app, AvisoMap.class).putExtra("edit", true).putExtra("latitude", alert.getLatitude())
                .putExtra("longitude", alert.getLongitude()).putExtra("linha", alert.getLinha())
                .putExtra("shapeId", alert.getShapeId()).putExtra("raio", alert.getRaio());
        AvisoMap screen = Robolectric.buildActivity(AvisoMap.class, intent).setup().get();
        // Activities started while the map set itself up are cleared, so the next started intent
        // read is the trip result.
        shadowOf(app).clearNextStartedActivities();
        GoogleMap map = map(screen);
        waitFor(() -> !map.getPolylines().isEmpty());
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        TextView button = (TextView) screen.findViewById(R.id.entrei_no_onibus);

        // A reading away from the route is refused with a toast before anything is sent.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-22.9650, -43.2000));
        button.performClick();
        assertEquals("Você precisa estar próximo a rota para avisar que está entrando no ônibus!", ShadowToast.getTextOfLatestToast());

        Location start = fix(route[0].getShapePtLat(), route[0].getShapePtLon());
        Location end = fix(route[9].getShapePtLat(), route[9].getShapePtLon());
        // With only the GPS provider reporting the route's first point, the proximity check passes
        // but the trip is refused and no start request goes out. Once the network provider also
        // reports that point, the start is posted, the button becomes the exit action and the
        // location logging service starts.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, start);
        button.performClick();
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("Não foi possível iniciar a viagem. Tente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, received("POST iubus-core-api/viagem/iniciar"));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, start);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("Saí do ônibus"));
        assertEquals(1, received("POST iubus-core-api/viagem/iniciar"));
        assertEquals(LogLocalizacaoGeograficaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The first and tenth route points are fed as readings, then 62 minutes are idled; the map
        // follows the last reading, and the elapsed time later reaches the result as "1:02".
        locations.simulateLocation(start);
        locations.simulateLocation(end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(62));
        assertEquals(end.getLatitude(), map.getMyLocation().getLatitude(), 0);
        // The distance posted is the straight-line distance between the two readings, truncated to
        // whole metres. The same value divided by 1000 becomes the user's accumulated distance, so
        // that figure is kept in kilometres.
        int metres = (int) start.distanceTo(end);
        button.performClick();
        waitFor(() -> ApplicationContext.getListViagem() != null && ApplicationContext.getListViagem().size() == 1);
        assertEquals(1, received("POST iubus-core-api/viagem/terminar imei_celular=" + deviceId + "&distancia=" + metres + "&"));
        assertEquals(1, received("GET iubus-core-api/user"));
        assertEquals(metres / 1000.0, ApplicationContext.getCurrentUser().getDistanciaAcumulada(), 0);

        // The result screen receives the distance in metres as a string and the time as "1:02",
        // and shows them as "2km" and "1:02min".
        Intent result = nextStarted();
        assertEquals(ResultadoViagem.class, classOf(result));
        assertEquals(String.valueOf(metres), result.getStringExtra("distancia_viagem"));
        assertEquals("1:02", result.getStringExtra("tempo_viagem"));
        ResultadoViagem shown = Robolectric.buildActivity(ResultadoViagem.class, result).setup().get();
        assertEquals("2km", text(shown, R.id.textViewDistanciaViagemValor));
        assertEquals("1:02min", text(shown, R.id.textViewTempoViagemValor));
        // Sharing wraps a send intent in a chooser, and the shared text names the line taken from
        // the alert.
        shown.findViewById(R.id.shareButton).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Terminei minha viagem da linha 511 - Urca usando o #iubus", share.getStringExtra(Intent.EXTRA_TEXT));
        // Back from the result opens the home screen and closes the result, rather than returning
        // to the map.
        shown.onBackPressed();
        assertEquals(HomeIuBus.class, classOf(nextStarted()));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void alertServiceNotifiesOnlyActiveAlertsWithABusInsideTheRadius() throws Exception {
        VehicleWrapper bus = HttpActions.getVehicles("S511U").get(0);
        // Three alerts cover the cases: active with a bus at its centre, inactive with a bus at
        // its centre, and active on another shape centred elsewhere. Only the first may notify.
        Aviso.insert(aviso("511 - Urca", 300, "S511U", true, bus.getUltimaLat(), bus.getUltimaLon()));
        VehicleWrapper other = HttpActions.getVehicles("S583R").get(0);
        Aviso.insert(aviso("583 - Rio Comprido", 300, "S583R", false, other.getUltimaLat(), other.getUltimaLon()));
        Aviso.insert(aviso("512 - Leblon", 300, "S512L", true, -22.80, -43.40));
        ServiceController<AvisoService> service = Robolectric.buildService(AvisoService.class).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The test waits for notification id 1 before destroying the service, then counts all
        // notifications to show that no other alert fired.
        waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        service.destroy();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Seu ônibus 511 - Urca está chegando!", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
    }

    @Test
    public void locationLoggingKeepsAndPostsFixesOnlyWhileRunning() {
        ServiceController<LogLocalizacaoGeograficaService> service =
                Robolectric.buildService(LogLocalizacaoGeograficaService.class).create().startCommand(0, 1);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // One reading is posted with the device id and coordinates, kept as the in-memory current
        // location, and saved as JSON in preferences under KEY_CURRENT_LOCATION.
        locations.simulateLocation(fix(-22.9495, -43.1906));
        waitFor(() -> received("POST iubus-core-api/user/collectposition") == 1);
        assertTrue(api.received().stream().anyMatch(r -> r.startsWith(
                "POST iubus-core-api/user/collectposition imei_celular=" + deviceId + "&lat=-22.9495&lon=-43.1906&")));
        assertEquals(-43.1906, ApplicationContext.getCurrentLocation().getLongitude(), 0);
        Location stored = new Gson().fromJson(Utils.getPref(ApplicationContext.KEY_CURRENT_LOCATION, app), Location.class);
        assertEquals(Arrays.asList(-22.9495, -43.1906), Arrays.asList(stored.getLatitude(), stored.getLongitude()));

        // Once the service is destroyed and 31 seconds are idled, a new reading changes neither
        // the in-memory location nor the post count.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        locations.simulateLocation(fix(-22.9233, -43.2026));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-22.9495, ApplicationContext.getCurrentLocation().getLatitude(), 0);
        assertEquals(1, received("POST iubus-core-api/user/collectposition"));
    }

    @Test
    public void storageMigratesFreshAndOlderDatabasesAndFiltersOrdersUpdatesRemovesAlerts() {
        // The avisos table's column names and their order are read straight from SQLite, so any
        // schema change made by a migration shows here.
        Cursor columns = IuBusDbAdapter.getAdapter(app).getDatabase().rawQuery("PRAGMA table_info(avisos)", null);
        List<String> names = new ArrayList<>();
        while (columns.moveToNext()) names.add(columns.getString(columns.getColumnIndexOrThrow("name")));
        columns.close();
        assertEquals(Arrays.asList("_id", "linha", "raio", "shape_id", "ativo", "latitude", "longitude"), names);
        // A second migration for version 3 is rejected with a RuntimeException.
        assertThrows(RuntimeException.class, () -> IuBusDbAdapter.addMigracao(3, "select 1"));

        AvisoDAO dao = new AvisoDAO();
        Aviso first = aviso("511 - Urca", 300, "S511U", true, -22.95, -43.19);
        first.setId(dao.insert(first));
        Aviso second = aviso("512 - Leblon", 500, "S512L", false, -22.95, -43.19);
        second.setId(dao.insert(second));
        long third = dao.insert(aviso("583 - Botafogo", 700, "S583B", true, -22.95, -43.19));
        // Both lists come back in reverse insert order: active alerts skip the inactive second
        // one, and the full list holds all three.
        assertEquals(Arrays.asList(third, first.getId()), ids(dao.getAvisosAtivos()));
        assertEquals(Arrays.asList(third, second.getId(), first.getId()), ids(dao.getListaAvisos()));

        first.setAtivo(false);
        // update and remove report whether a row changed. Removing the same alert twice gives true
        // then false, and updating id 999, which no row has, gives false.
        assertTrue(dao.update(first));
        assertEquals(Arrays.asList(third), ids(dao.getAvisosAtivos()));
        assertTrue(dao.remove(second));
        assertFalse(dao.remove(second));
        second.setId(999L);
        assertFalse(dao.update(second));
        assertEquals(Arrays.asList(third, first.getId()), ids(dao.getListaAvisos()));

        // A version 3 database has run migrations 1 and 2 (the table dropped); opening it runs 3.
        IuBusDbAdapter.getAdapter(app).getDatabase().execSQL("DROP TABLE avisos");
        IuBusDbAdapter.getAdapter(app).getDatabase().setVersion(3);
        IuBusDbAdapter.getAdapter(app).close();
        // Closing the adapter and clearing its static instance makes the next DAO call open the
        // database again, which is what runs migration 3.
        IuBusDbAdapter.iuBusDbAdapter = null;
        assertTrue(dao.getListaAvisos().isEmpty());
    }

    /**
     * Builds an alert without an id; tests that need one set it from the insert result.
     */
    private static Aviso aviso(String linha, int raio, String shapeId, boolean ativo, double latitude, double longitude) {
        Aviso aviso = new Aviso();
        aviso.setLinha(linha);
        aviso.setRaio(raio);
        aviso.setShapeId(shapeId);
        aviso.setAtivo(ativo);
        aviso.setLatitude(latitude);
        aviso.setLongitude(longitude);
        return aviso;
    }

    private static List<Long> ids(List<Aviso> avisos) {
        return avisos.stream().map(Aviso::getId).collect(Collectors.toList());
    }

    /**
     * The reading carries the current wall-clock and elapsed-realtime times. Its provider is
     * always GPS, even when it is set as the network provider's last known location.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the newest dialog lists the item, then clicks it by its index there, so a dialog
     * still filling its items is not clicked too early.
     */
    private static void pickInDialog(String item) {
        waitFor(() -> items(ShadowAlertDialog.getLatestAlertDialog()).contains(item));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(items(dialog).indexOf(item));
    }

    /**
     * Clicking the first row opens its action menu as a dialog, where the item is then picked.
     */
    private static void chooseInContextMenu(ListView list, String item) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        pickInDialog(item);
    }
}
