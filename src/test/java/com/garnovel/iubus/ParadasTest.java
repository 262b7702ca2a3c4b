/*
 * Exercises the stops map, the lines at a stop, a line's timetable at a stop and the friends map
 * against the test server. Requests are read from api.received and filtered by prefix, so a test
 * notes how many nearest-stop requests existed before it and checks only the later ones. Markers
 * appear after background requests, so lookups keep zooming and draining the main looper until the
 * wanted marker shows. The timetable is checked in three cases: a normal list with a selected row,
 * a stop not on the shape, and a one-row answer from a local HTTP server.
 */
package com.garnovel.iubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.facebook.ProfilePictureService;
import com.garnovel.iubus.activities.Aguardando;
import com.garnovel.iubus.activities.HorariosDeUmaLinha;
import com.garnovel.iubus.activities.LinhasDeUmPonto;
import com.garnovel.iubus.activities.MapaPontosOnibus;
import com.garnovel.iubus.activities.MeusAmigos;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.DirectionWrapper;
import com.garnovel.iubus.model.PontoOnibusMapa;
import com.garnovel.iubus.model.RoutePointWrapper;
import com.garnovel.iubus.model.StopTimeWrapper;
import com.garnovel.iubus.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** Stops map, lines at a stop, a line's timetable at a stop, and the friends map. */
public class ParadasTest extends AppTestBase {
    /**
     * Prefix of the nearest-stops request; its query string follows after a space.
     */
    private static final String NEAREST = "GET iubus-core-api/stops/nearest";

    @Test
    public void stopsMapDrawsStopsNearTheCameraFetchesAgainOnlyPast300mAndOpensAStopsLines() throws Exception {
        // Counting earlier requests lets the indices below refer only to requests made in this
        // test.
        int before = requests(NEAREST).size();
        GoogleMap map = map(Robolectric.buildActivity(MapaPontosOnibus.class).setup().get());
        assertTrue(marker(map, "R. Aristides Lobo 120 (Rio Comprido)") != null);
        // With no last known location set, the first request uses these coordinates.
        assertEquals(NEAREST + " lat=-22.923289&lon=-43.202629", requests(NEAREST).get(before));
        Marker bispo = marker(map, "R. do Bispo / Rio Comprido (Rio Comprido)");
        assertEquals(new LatLng(-22.9233, -43.2026), bispo.getPosition());

        // Clicking a stop's info window opens its lines, passing the stop id and the marker title
        // as the description.
        map.clickInfoWindow(bispo);
        Intent lines = nextStarted();
        assertEquals(LinhasDeUmPonto.class, classOf(lines));
        assertEquals("5030", lines.getStringExtra("stopId"));
        assertEquals("R. do Bispo / Rio Comprido (Rio Comprido)", lines.getStringExtra("descricaoLinha"));

        // A move of about 0.0018 degrees of latitude is about 200 m. This move stays within 300 m
        // of the last fetch and sends nothing, while the next one ends about 600 m away and
        // fetches at the new camera target.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-22.9215, -43.2026)));
        shadowOf(Looper.getMainLooper()).idle();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-22.9179, -43.2026)));
        waitFor(() -> requests(NEAREST).size() > before + 1);
        assertEquals(NEAREST + " lat=-22.9179&lon=-43.2026", requests(NEAREST).get(before + 1));

        // Two moves of 200 m: the second is 400 m from the last fetch.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-22.9161, -43.2026)));
        shadowOf(Looper.getMainLooper()).idle();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-22.9143, -43.2026)));
        waitFor(() -> requests(NEAREST).size() > before + 2);
        assertEquals(NEAREST + " lat=-22.9143&lon=-43.2026", requests(NEAREST).get(before + 2));
    }

    @Test
    public void stopsMapStartsAtLastKnownLocationAndTitlesAStopWithoutDescriptionByName() throws Exception {
        Location botafogo = new Location(LocationManager.NETWORK_PROVIDER);
        botafogo.setLatitude(-22.9495);
        botafogo.setLongitude(-43.1906);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, botafogo);
        int before = requests(NEAREST).size();
        MapaPontosOnibus activity = Robolectric.buildActivity(MapaPontosOnibus.class).setup().get();
        assertTrue(marker(map(activity), "Praia de Botafogo / Voluntários (Botafogo)") != null);
        assertEquals(NEAREST + " lat=-22.9495&lon=-43.1906", requests(NEAREST).get(before));
        // A blank or null description leaves the title as the stop name alone, with no
        // parentheses.
        assertEquals("Ponto", activity.getTitleLinha(new PontoOnibusMapa("1", "Ponto", " ", 0, 0)));
        assertEquals("Ponto", activity.getTitleLinha(new PontoOnibusMapa("1", "Ponto", null, 0, 0)));
    }

    @Test
    public void linesAtStopListNextTimesAndMenuOpensTimetableOrBusesOnTheMap() throws Exception {
        // Next times are fetched before and after the screen loads because the next departure may
        // change in between; each row must match one of the two fetches.
        List<RoutePointWrapper> earlier = HttpActions.getRoutesInStops("5000");
        Intent intent = new Intent(app, LinhasDeUmPonto.class).putExtra("stopId", "5000").putExtra("descricaoLinha", "Praia de Botafogo / Voluntários (Botafogo)");
        ListView list = (ListView) Robolectric.buildActivity(LinhasDeUmPonto.class, intent).setup().get().findViewById(R.id.list_linhas_disponiveis);
        waitFor(() -> list.getChildCount() > 0);
        List<RoutePointWrapper> later = HttpActions.getRoutesInStops("5000");
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String time = text(row, R.id.linha_proximo_horario);
            assertEquals(later.get(i).getRouteDesc(), text(row, R.id.linha_ponto));
            // The label "Próximo horário: " is 17 characters long, so substring(17) keeps only the
            // HH:mm time.
            assertTrue(time, time.matches("Próximo horário: \\d\\d:\\d\\d"));
            assertTrue(time, List.of(earlier.get(i).getScheduleNextVehicle(), later.get(i).getScheduleNextVehicle()).contains(time.substring(17)));
        }
        // A route point with no schedule reports a fixed message instead of a time.
        assertEquals("Informação não disponível", new RoutePointWrapper().getScheduleNextVehicle());

        RoutePointWrapper second = later.get(1);
        // Clicking a row opens a two-item menu. The first item opens the timetable for that row's
        // shape at this stop. The second opens the waiting screen with that row as the only
        // selected trip.
        assertEquals(List.of("Ver horários", "Ver ônibus no mapa"), contextMenu(list, 1));
        chooseMenuItem(0);
        Intent timetable = nextStarted();
        assertEquals(HorariosDeUmaLinha.class, classOf(timetable));
        assertEquals(List.of("5000", second.getShapeId(), second.getRouteDesc()),
                List.of(timetable.getStringExtra("stopId"), timetable.getStringExtra("shapeId"), timetable.getStringExtra("descricaoLinha")));

        contextMenu(list, 1);
        chooseMenuItem(1);
        assertEquals(Aguardando.class, classOf(nextStarted()));
        DirectionWrapper direction = ApplicationContext.getCurrentTripsSelect().get(0);
        assertEquals(1, ApplicationContext.getCurrentTripsSelect().size());
        assertEquals(List.of(second.getRouteId(), second.getRouteShortName(), second.getShapeId(), second.getShapeHeadsign()),
                List.of(direction.getRouteId(), direction.getRouteShortName(), direction.getShapeId(), direction.getShapeHeadsign()));
    }

    @Test
    public void timetableListsArrivalsEvenASingleOneSetOnTheLatestBeforeNowAndShowsEmptyViewForAStopNotOnTheShape() throws Exception {
        // Arrival times are fetched once up front; the rows must list them all in the same order.
        List<String> times = HttpActions.getStopTimesFromShapeAndStop("S511U", "5000").stream().map(StopTimeWrapper::getArrivalTime).collect(Collectors.toList());
        LocalTime start = LocalTime.now();
        Activity activity = timetable("S511U", "5000");
        ListView list = (ListView) activity.findViewById(R.id.list_horarios_disponiveis);
        waitFor(() -> list.getAdapter() != null);
        // The latest time before now is computed at the start and again after loading, since the
        // clock may pass an arrival meanwhile; the selected row must match either. With no arrival
        // before now both give -1, which is also the position of a list with nothing selected.
        List<Integer> latestBeforeNow = List.of(latestBefore(times, start), latestBefore(times, LocalTime.now()));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(text(list.getAdapter().getView(i, null, list), R.id.horario));
        assertEquals(times, rows);
        assertTrue(latestBeforeNow + " " + list.getSelectedItemPosition(), latestBeforeNow.contains(list.getSelectedItemPosition()));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        // Stop 5030 is not on shape S511U, so the empty view shows and no adapter is set.
        Activity notOnShape = timetable("S511U", "5030");
        waitFor(() -> notOnShape.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertNull(((ListView) notOnShape.findViewById(R.id.list_horarios_disponiveis)).getAdapter());

        // Port 0 lets the system pick a free port. The server answers every path with the same
        // one-item array, with status 200 for stoptime paths and 404 for the rest.
        HttpServer oneArrival = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oneArrival.createContext("/", exchange -> {
            byte[] body = "[{\"arrivalTime\":\"23:59:00\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("/stoptime/") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        oneArrival.start();
        // Pointing the base URL at the local server makes the timetable load its single arrival
        // from there; the server is stopped once the adapter exists.
        HttpActions.URL_ENVIROMENT = "http://127.0.0.1:" + oneArrival.getAddress().getPort() + "/";
        ListView single = (ListView) timetable("S511U", "5000").findViewById(R.id.list_horarios_disponiveis);
        waitFor(() -> single.getAdapter() != null);
        oneArrival.stop(0);
        assertEquals("23:59:00", text(single.getAdapter().getView(0, null, single), R.id.horario));
    }

    @Test
    public void friendsMapShowsFriendsWithTheirPhotosAndOneClusterMarkerWhenAtOneSpot() throws Exception {
        // Ids built from the device id keep these Facebook accounts apart from those of other
        // runs.
        String me = "me-" + deviceId, ana = "ana-" + deviceId, bruno = "bruno-" + deviceId;
        HttpActions.loginFacebook(deviceId, me, "Eu", "eu@x", "t", "r");
        ApplicationContext.setCurrentUserFacebookId(me);
        // Each friend gets its own device and a position post, so markers appear at exactly those
        // coordinates.
        friendAt(ana, "Ana", -22.9871, -43.2301);
        friendAt(bruno, "Bruno", -22.9702, -43.2105);

        ActivityController<MeusAmigos> screen = Robolectric.buildActivity(MeusAmigos.class).setup();
        GoogleMap map = map(screen.get());
        // Each friend's marker is titled with the name, and both friends' profile pictures were
        // requested.
        waitFor(() -> !markersAt(map, -22.9871, -43.2301).isEmpty() && !markersAt(map, -22.9702, -43.2105).isEmpty());
        assertEquals("Ana", markersAt(map, -22.9871, -43.2301).get(0).getTitle());
        assertEquals("Bruno", markersAt(map, -22.9702, -43.2105).get(0).getTitle());
        assertTrue(ProfilePictureService.requestedIds().containsAll(List.of(ana, bruno)));
        screen.destroy();

        // Moving Bruno onto Ana's spot leaves one untitled marker there and none at the old spot,
        // so friends at one spot share a single cluster marker.
        friendAt(bruno, "Bruno", -22.9871, -43.2301);
        ActivityController<MeusAmigos> again = Robolectric.buildActivity(MeusAmigos.class).setup();
        GoogleMap clustered = map(again.get());
        waitFor(() -> !markersAt(clustered, -22.9871, -43.2301).isEmpty());
        assertEquals(1, markersAt(clustered, -22.9871, -43.2301).size());
        assertNull(markersAt(clustered, -22.9871, -43.2301).get(0).getTitle());
        assertTrue(markersAt(clustered, -22.9702, -43.2105).isEmpty());
        again.destroy();
    }

    @Test
    public void friendsMapWithNoFriendsFoundSaysSo() {
        // An id with no friends makes the screen report that none were found, and it adds no
        // markers.
        ApplicationContext.setCurrentUserFacebookId("nobody-" + deviceId);
        ActivityController<MeusAmigos> screen = Robolectric.buildActivity(MeusAmigos.class).setup();
        waitFor(() -> "Nenhum amigo foi encontrado".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(screen.get()).getMarkers().isEmpty());
        screen.destroy();
    }

    private static List<String> requests(String prefix) {
        return api.received().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * Zooming to 18 and draining the looper repeat on each poll until a marker with the title
     * exists; the first such marker is then returned.
     */
    private static Marker marker(GoogleMap map, String title) {
        waitFor(() -> {
            map.moveCamera(CameraUpdateFactory.zoomTo(18));
            shadowOf(Looper.getMainLooper()).idle();
            return map.getMarkers().stream().anyMatch(m -> title.equals(m.getTitle()));
        });
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
    }

    /**
     * Positions are compared exactly, so callers pass the same coordinates that were posted for
     * the friends.
     */
    private static List<Marker> markersAt(GoogleMap map, double lat, double lon) {
        return map.getMarkers().stream().filter(m -> m.getPosition().equals(new LatLng(lat, lon))).collect(Collectors.toList());
    }

    /**
     * Clicks the row, then returns the item texts of the newest dialog, which is that row's menu.
     */
    private static List<String> contextMenu(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return items(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Clicks by index in the newest dialog's list and drains the looper so the started intent is
     * recorded.
     */
    private static void chooseMenuItem(int index) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the timetable for a shape and a stop; the description is fixed to "511" because only
     * the list is checked.
     */
    private Activity timetable(String shapeId, String stopId) {
        Intent intent = new Intent(app, HorariosDeUmaLinha.class).putExtra("stopId", stopId).putExtra("shapeId", shapeId).putExtra("descricaoLinha", "511");
        return Robolectric.buildActivity(HorariosDeUmaLinha.class, intent).setup().get();
    }

    /**
     * Returns the index of the greatest time before now, comparing "HH:mm:ss" strings in natural
     * order, which follows time order for zero-padded values. If no time is earlier, indexOf(null)
     * gives -1.
     */
    private static int latestBefore(List<String> times, LocalTime now) {
        return times.indexOf(times.stream().filter(t -> LocalTime.parse(t).isBefore(now)).max(Comparator.naturalOrder()).orElse(null));
    }

    /**
     * Signs in a separate device per friend under the friend's Facebook id, then posts that
     * device's position with the current time.
     */
    private void friendAt(String facebookId, String name, double lat, double lon) throws Exception {
        HttpActions.loginFacebook(deviceId + "-" + name, facebookId, name, name + "@x", "t", "r");
        HttpActions.collectPosition(deviceId + "-" + name, String.valueOf(lat), String.valueOf(lon), Utils.formatDateInStringToPost(new Date()), facebookId);
    }
}
