/*
 * Drives the bus-catching flow through Robolectric: EscolhaLinhaSentido's line search with its
 * route and direction dialogs, the list of finished trips, links opened with ACTION_VIEW, and the
 * Aguardando map screen. Each test builds activities directly and clicks views or dialog items. It
 * then checks the next started intent, the directions left in ApplicationContext's static
 * current-trips selection, and the request log from api.received(). Tests that count requests
 * first take the log's size as a mark, so requestsSince sees only their own calls. The helpers at
 * the end type and click, wait for a titled dialog, and read list rows, drawn maps and shape
 * points.
 */
package com.garnovel.iubus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovel.iubus.activities.Aguardando;
import com.garnovel.iubus.activities.EscolhaLinhaSentido;
import com.garnovel.iubus.activities.HelpActivity;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.CarregarListaViagensRealizadas;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.DirectionWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Pegar ônibus: line search, trip history, deep link and the Aguardando map. */
public class PegarOnibusTest extends AppTestBase {

    @Test
    public void searchByNameChoosesRouteAndDirectionThenAguardandoGetsEveryDirectionOfThatLabel() throws Exception {
        // Typing a name rather than a number gives a route dialog with full route names. Item 1
        // picks Leblon x Urca, whose direction dialog labels each direction as short name and
        // headsign.
        search(Robolectric.buildActivity(EscolhaLinhaSentido.class).setup().get(), "urca");
        AlertDialog routes = dialogTitled("Escolha a Linha");
        assertEquals(List.of("Ataulfo de Paiva x Urca (via Botafogo)", "Leblon x Urca (via Humaitá)"), items(routes));
        shadowOf(routes).clickOnItem(1);
        AlertDialog directions = dialogTitled("Escolha o Sentido");
        assertEquals(List.of("512 - Urca", "512 - Leblon"), items(directions));
        shadowOf(directions).clickOnItem(0);
        assertEquals(Aguardando.class, classOf(nextStarted()));
        // Choosing 512 - Urca puts both R512 directions with headsign Urca, shapes S512U1 and
        // S512U2, in the selection, not just one of them.
        assertEquals(List.of("R512 512 S512U1 Urca", "R512 512 S512U2 Urca"), describe(ApplicationContext.getCurrentTripsSelect()));
    }

    @Test
    public void searchAnswersEmptyFieldNothingFoundAndNoConnection() {
        EscolhaLinhaSentido activity = Robolectric.buildActivity(EscolhaLinhaSentido.class).setup().get();
        // Taken before any search, so the check at the end counts only the requests made below.
        int mark = api.received().size();
        // Text of spaces only counts as empty: it gives a toast and no dialog, and the final check
        // shows it sends no request.
        search(activity, "   ");
        assertEquals("Informe o número da linha", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A term with no match shows a dialog titled Não Encontrada after its GET.
        search(activity, "xyz");
        dialogTitled("Não Encontrada");
        disconnect();
        // With no active network the search stops at a toast and sends nothing, so the only routes
        // request since the mark is the one for xyz.
        search(activity, "512");
        assertEquals("Sem conexão de internet. Tente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("GET iubus-core-api/routes/by_number_or_name/xyz"), requestsSince(mark, "GET iubus-core-api/routes"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void historyRowsShowLoadedTripsAndBuscarOpensAguardandoWithThatDirection() throws Exception {
        ActivityController<EscolhaLinhaSentido> screen = Robolectric.buildActivity(EscolhaLinhaSentido.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.list_viagens);
        assertEquals(0, list.getCount());
        // Both trips are started and ended for the deviceId that logs in here, and the list task
        // is run by hand; the screen was created before this, with no rows.
        HttpActions.login(deviceId, "reg");
        trip("S511A", "2024-05-01 10:00:00", "2024-05-01 10:20:00");
        trip("S583B", "2024-05-01 11:00:00", "2024-05-01 11:30:00");
        new CarregarListaViagensRealizadas().execute();
        waitFor(() -> ApplicationContext.getListViagem() != null);
        // The loaded list shows only after the screen pauses and resumes; idling the main looper
        // then runs any pending UI work.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Rows come newest first, two texts each. The 583 trip started at 11:00 comes before the
        // 511 trip at 10:00, and the second text is the headsign of the trip's shape, so S583B
        // gives Botafogo.
        assertEquals(List.of("583 - Rio Comprido x Botafogo (via Cosme Velho)", "Botafogo",
                "511 - Ataulfo de Paiva x Urca (via Botafogo)", "Ataulfo de Paiva"), rowTexts(list));
        // Position 1 is the 511 trip; clicking it opens a menu whose only item is Buscar.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Buscar"), items(menu));
        shadowOf(menu).clickOnItem(0);
        assertEquals(Aguardando.class, classOf(nextStarted()));
        // Buscar selects only the direction of that trip's shape, S511A.
        assertEquals(List.of("R511 511 S511A Ataulfo de Paiva"), describe(ApplicationContext.getCurrentTripsSelect()));
    }

    @Test
    public void deepLinkOpensDirectionsOfItsLineAndIgnoresNonNumericTail() throws Exception {
        int mark = api.received().size();
        // A link whose tail is not a number opens the screen with no dialog, and the last check
        // shows it sends no routes request.
        Robolectric.buildActivity(EscolhaLinhaSentido.class, view("http://iubus.com.br/abc")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent link = view("http://iubus.com.br/511");
        // The manifest must route a VIEW of this link to EscolhaLinhaSentido, or the screen below
        // would never be reached from the link.
        assertEquals(EscolhaLinhaSentido.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(EscolhaLinhaSentido.class, link).setup();
        // The number in the link goes straight to the direction dialog, skipping the route dialog,
        // with one directions request for 511.
        assertEquals(List.of("511 - Urca", "511 - Ataulfo de Paiva"), items(dialogTitled("Escolha o Sentido")));
        assertEquals(List.of("GET iubus-core-api/routes/directions/511"), requestsSince(mark, "GET iubus-core-api/routes"));
    }

    @Test
    public void aguardandoDrawsEveryShapeWithItsStopsAndBusesAndOpensHelpOnFirstVisitOnly() throws Exception {
        // The selection is set directly, as the search screen would leave it for Aguardando.
        ApplicationContext.setCurrentTripsSelect(List.of(
                new DirectionWrapper("R512", "512", "S512U1", "Urca"), new DirectionWrapper("R512", "512", "S512U2", "Urca")));
        ActivityController<Aguardando> first = Robolectric.buildActivity(Aguardando.class).setup();
        // Only the first Aguardando start opens HelpActivity on the pegar-ônibus page. The second
        // start below, in a new instance, starts nothing, so the first visit is remembered beyond
        // the activity.
        Intent help = nextStarted();
        assertEquals(HelpActivity.class, classOf(help));
        assertEquals(HelpActivity.HELP_ACTIVITY_PEGAR_ONIBUS, help.getIntExtra(HelpActivity.KEY_HELP_ACTIVITY, 0));
        GoogleMap map = drawnMap(first);
        // There is one polyline per selected direction, in selection order, and each equals its
        // shape's points from the test resource shapes.txt.
        assertEquals(List.of(shapePoints("S512U1"), shapePoints("S512U2")), map.getPolylines().stream().map(Polyline::getPoints).toList());
        List<String> titles = map.getMarkers().stream().map(Marker::getTitle).toList();
        // The first 11 markers are stops: six on S512U1, then five on S512U2, with numbering
        // starting again at 1 on each shape. The markers after them are buses.
        assertEquals(List.of("1 - Largo dos Leões", "2 - R. Humaitá 270", "3 - R. Voluntários da Pátria 400",
                "4 - Praia de Botafogo / Voluntários", "5 - Av. Pasteur 250", "6 - Av. Portugal",
                "1 - Largo dos Leões", "2 - R. Humaitá 270", "3 - Praia de Botafogo / Voluntários",
                "4 - Praia de Botafogo 300", "5 - Av. Portugal"), titles.subList(0, 11));
        List<String> buses = titles.subList(11, titles.size());
        // Between two and four bus markers are accepted, each titled with short name, headsign and
        // a yyyy-MM-dd HH:mm:ss time. The titles go into the failure message.
        assertTrue(buses.toString(), buses.size() >= 2 && buses.size() <= 4
                && buses.stream().allMatch(t -> t.matches("512 - Urca - \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
        first.destroy();
        ActivityController<Aguardando> second = Robolectric.buildActivity(Aguardando.class).setup();
        assertNull(nextStarted());
        drawnMap(second);
        second.destroy();
    }

    @Test
    public void aguardandoTellsOfARouteItCannotDrawAndOfNoConnection() {
        // A direction on shape S999, which the screen cannot draw, ends in a dialog titled Erro.
        ApplicationContext.setCurrentTripsSelect(List.of(new DirectionWrapper("R512", "512", "S999", "Urca")));
        Robolectric.buildActivity(Aguardando.class).setup();
        dialogTitled("Erro");
        int mark = api.received().size();
        disconnect();
        Robolectric.buildActivity(Aguardando.class).setup();
        assertEquals("Sem conexão de internet. Tente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
        // Offline, Aguardando shows the toast and sends no GET at all.
        assertEquals(List.of(), requestsSince(mark, "GET"));
    }

    /**
     * Records a finished trip on the given shape: a start and an end at fixed coordinates, with
     * the caller's start and end times.
     */
    private void trip(String shapeId, String start, String end) throws Exception {
        HttpActions.startTrip(deviceId, shapeId, "-22.95", "-43.19", start);
        HttpActions.endTrip(deviceId, "-22.95", "-43.18", "1500", end, null);
    }

    private void disconnect() {
        // Clearing the active network info is what the screens read as no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_numero_linha)).setText(text);
        activity.findViewById(R.id.btn_prosseguir).performClick();
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Waiting for the title as well as for any dialog matters, because an earlier dialog can still
     * be the latest one when this is called.
     */
    private static AlertDialog dialogTitled(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> requestsSince(int mark, String prefix) {
        List<String> all = api.received();
        // Keeps only requests made after the mark, filtered by prefix; the prefix GET matches
        // every GET.
        return all.subList(mark, all.size()).stream().filter(r -> r.startsWith(prefix)).toList();
    }

    private static List<String> describe(List<DirectionWrapper> directions) {
        return directions.stream().map(d -> d.getRouteId() + " " + d.getRouteShortName() + " " + d.getShapeId() + " " + d.getShapeHeadsign()).toList();
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.linha_viagem)).getText().toString());
            texts.add(((TextView) row.findViewById(R.id.sentido_viagem)).getText().toString());
        }
        return texts;
    }

    /**
     * Polylines are drawn after the screen is set up, so this waits until at least one is on the
     * map.
     */
    private static GoogleMap drawnMap(ActivityController<Aguardando> screen) {
        GoogleMap map = map(screen.get());
        waitFor(() -> !map.getPolylines().isEmpty());
        return map;
    }

    /**
     * Rows of shapes.txt are split on commas as shape id, sequence, latitude and longitude.
     * Sequences are compared as integers, so 2 sorts before 10. Any row whose first column is not
     * the shape id drops out.
     */
    private static List<LatLng> shapePoints(String shapeId) throws Exception {
        try (InputStream in = PegarOnibusTest.class.getResourceAsStream("/gtfs/shapes.txt")) {
            return new String(in.readAllBytes(), UTF_8).lines().map(l -> l.split(",")).filter(r -> r[0].equals(shapeId))
                    .sorted(Comparator.comparingInt(r -> Integer.parseInt(r[1])))
                    .map(r -> new LatLng(Double.parseDouble(r[2]), Double.parseDouble(r[3]))).toList();
        }
    }
}
