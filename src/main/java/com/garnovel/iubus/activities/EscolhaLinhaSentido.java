/*
 * Lets the user pick a bus line and a direction, then stores the chosen trips in
 * ApplicationContext and opens the Aguardando screen. A line can come from a deep link, whose last
 * path segment must parse as an integer, or from text typed in the input field. The deep-link path
 * runs ConsultaTripDirections directly. The typed path runs ConsultaRotas first and then
 * ConsultaTripDirections with the route picked in a dialog. Both tasks share the routes, trips and
 * dialog fields, and each caller must show the progress dialog before starting a task because the
 * task's onPostExecute dismisses it.
 */
package com.garnovel.iubus.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi.AppIndexingLink;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garnovel.iubus.R;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.listview.adapter.CustomViagemAdapter;
import com.garnovel.iubus.model.DirectionWrapper;
import com.garnovel.iubus.model.RouteWrapper;
import com.garnovel.iubus.model.ViagemHistoryWrapper;
import com.garnovel.iubus.utils.Utils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends MainActivity: this screen's layout goes into the inherited drawer layout, and
 * getAnalyticsActivityName implements the superclass hook. The activity is also an item-click
 * listener, although the history list gets its own listener in onResume.
 */
public class EscolhaLinhaSentido extends MainActivity implements OnItemClickListener {

    /**
     * Item id of the only context-menu entry; onContextItemSelected matches on it to start a
     * search for the tapped history entry.
     */
    private static final int ACTION_LOAD = 0;
    private static final String ANALYTICS_ACTIVITY_NAME ="Escolha Linha - Pegar Ônibus";
    /**
     * Progress dialog shared by both background tasks; whoever starts a task assigns it first,
     * since each task's onPostExecute dismisses it without checking.
     */
    ProgressDialog dialog;
    /**
     * Directions for the current line, replaced by each ConsultaTripDirections run and read by
     * getTripsDistinct and the direction dialog's click handler.
     */
    private DirectionWrapper[] trips = new DirectionWrapper[2];
    /**
     * Line number from the deep link; it is kept only when it parses as an integer, otherwise
     * reset to null, and it is used when ConsultaTripDirections runs without a route.
     */
    private String linhaFromGoogleSearch;
    /**
     * Route candidates for the typed line, filled by ConsultaRotas and indexed by the position
     * chosen in the line dialog.
     */
    private List<RouteWrapper> routes = new ArrayList<>();
    /**
     * Direction labels shown in the direction dialog; the click handler looks up the chosen label
     * by the dialog's position.
     */
    private List<String> tripsDistinct = new ArrayList<>();
    private ListView listView;
    private CustomViagemAdapter adapter;
    /**
     * Assigned by the Prosseguir click handler just before ConsultaRotas starts, which reads the
     * typed text from it on the worker thread.
     */
    EditText numeroLinhaEditText;
    /**
     * App-indexing client, connected again on each generateLinkGoogleSearch call.
     */
    private GoogleApiClient mClient;

    /**
     * Passed as the web URL of every app-index entry and of its outlink.
     */
    static final Uri WEB_URL = Uri.parse("https://play.google.com/store/apps/details?id=com.garnovel.iubus");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int DarkGreenColor = getResources().getColor(R.color.action_bar_color);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(DarkGreenColor));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout is inflated and inserted at index 0 of the inherited drawer layout instead of
        // being set as the content view, which places it beneath the drawer's other children.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_escolher_linha_sentido, null, false);
        mDrawerLayout.addView(contentView, 0);

        // One custom font from the assets is applied to the three section labels.
        Typeface typeFont = Typeface.createFromAsset(getAssets(), "fonts/HanziPenSC-Bold.ttf");

        TextView view = (TextView) findViewById(R.id.label_viagens);
        view.setTypeface(typeFont);

        view = (TextView) findViewById(R.id.label_encontre_seu_onibus);
        view.setTypeface(typeFont);

        view = (TextView) findViewById(R.id.label_esta_na_duvida);
        view.setTypeface(typeFont);

        // Builds the indexing client and at once reports a view with no line, so the screen gets
        // an index entry before any line is chosen.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        generateLinkGoogleSearch("");

        // A non-null data string means the activity was started with a data URI, such as a search
        // deep link.
        Intent intent = getIntent();
        String data = intent.getDataString();

        if (data != null) {

            // The line number is the last path segment of the deep link
            linhaFromGoogleSearch = data.substring(data.lastIndexOf("/") + 1);

            if (linhaFromGoogleSearch != null && !linhaFromGoogleSearch.isEmpty()) {
                try {
                    // Parsed only to validate it: a segment like "476" passes, while "abc" throws,
                    // clears the field and starts no lookup.
                    Integer.valueOf(linhaFromGoogleSearch);
                    // With no connection this path does nothing and shows no message.
                    if(Utils.isConnectedToInternet(this)) {
                        dialog = Utils.exibirAguarde(this, "Aguarde");
                        // Run with no arguments, so ConsultaTripDirections takes its deep-link
                        // branch.
                        new ConsultaTripDirections().execute();
                    }
                } catch (NumberFormatException ex) {
                    linhaFromGoogleSearch = null;
                }
            }
        }
    }

    /**
     * Connects the client and records an app-index view for the given line. The line is appended
     * to both the app URI and the title, so for "476" both end in "476". It is called with an
     * empty line from onCreate and with the found line after each successful direction lookup.
     */
    public void generateLinkGoogleSearch(String linha)
    {
        mClient.connect();
        Uri appURI = Uri.parse("android-app://com.garnovel.iubus/http/iubus.com.br/" + linha);
        // The single outlink ties the same app URI and web URL to the layout1 view.
        AppIndexingLink item1 = new AppIndexingLink(appURI, WEB_URL, findViewById(R.id.layout1));
        List<AppIndexingLink> outlinks = new ArrayList<>();
        outlinks.add(item1);

        String TITLE = "Pegar Ônibus " + linha;

        AppIndex.AppIndexApi.view(mClient, this, appURI, TITLE, WEB_URL, outlinks);
    }

    /**
     * Casts the clicked item to String and shows it in a toast; the history list in onResume uses
     * a separate listener, not this one.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String valor = (String) adapterView.getItemAtPosition(position);
        Toast.makeText(this, valor, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds for the list view registered in onResume, whose adapter positions match
        // mi.position.
        AdapterContextMenuInfo mi = (AdapterContextMenuInfo) menuInfo;
        String numLinha = ((ViagemHistoryWrapper)adapter.getItem(mi.position)).getRouteShortName();
        String nomeSentido = ((ViagemHistoryWrapper)adapter.getItem(mi.position)).getShapeHeadsign();
        menu.setHeaderTitle(numLinha + " - " + nomeSentido);
        menu.add(0, ACTION_LOAD, 0, "Buscar");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo mi = (AdapterContextMenuInfo) item.getMenuInfo();
        boolean ret = false;
        Intent aguardando = null;

        switch (item.getItemId()) {
            case ACTION_LOAD:

                String num_linha = ((ViagemHistoryWrapper)adapter.getItem(mi.position)).getRouteShortName();
                String shape_id = ((ViagemHistoryWrapper)adapter.getItem(mi.position)).getShapeId();
                String sentido =  ((ViagemHistoryWrapper)adapter.getItem(mi.position)).getShapeHeadsign();
                String idLinha = ((ViagemHistoryWrapper)adapter.getItem(mi.position)).getRouteId();
                aguardando = new Intent(EscolhaLinhaSentido.this, Aguardando.class);

                // Constructor argument order is route id, short name, shape id, headsign.
                DirectionWrapper trip = new DirectionWrapper(idLinha, num_linha, shape_id, sentido);
                List<DirectionWrapper> dirs = new ArrayList<>();
                dirs.add(trip);
                // The selection travels through ApplicationContext rather than the intent, so it
                // is stored before the activity starts.
                ApplicationContext.setCurrentTripsSelect(dirs);
                this.startActivity(aguardando);
                ret = true;
                break;
            default:
                ret = super.onContextItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        EditText et = (EditText)findViewById(R.id.input_numero_linha);
        et.setText("");
        listView = (ListView) findViewById(R.id.list_viagens);
        List<ViagemHistoryWrapper> viagensFromDb = ApplicationContext.getListViagem();

        System.out.println("tam lista viagens");
        adapter = new CustomViagemAdapter(this, viagensFromDb);
        listView.setAdapter(adapter);

        // A plain tap opens the same context menu as a long press, so Buscar is one tap away.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parent.showContextMenuForChild(view);
            }
        });

        adapter.notifyDataSetChanged();
        // Registered after the new adapter is set, so onCreateContextMenu reads entries from the
        // current adapter by position.
        registerForContextMenu(listView);

        Button btnProsseguir = (Button) findViewById(R.id.btn_prosseguir);
        btnProsseguir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                numeroLinhaEditText = (EditText)findViewById(R.id.input_numero_linha);
                String numeroLinha = numeroLinhaEditText.getText().toString();
                // Blank or whitespace-only input is rejected here; the task trims the text again
                // before searching.
                if(numeroLinha.trim().isEmpty())
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "Informe o número da linha", Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    // The progress dialog is created before the task starts because ConsultaRotas
                    // dismisses it in onPostExecute.
                    if(Utils.isConnectedToInternet(EscolhaLinhaSentido.this)) {
                        dialog = Utils.exibirAguarde(EscolhaLinhaSentido.this, "Aguarde");
                        new EscolhaLinhaSentido.ConsultaRotas().execute();
                    }
                    else
                    {
                        Toast toast = Toast.makeText(getApplicationContext(), "Sem conexão de internet. Tente novamente mais tarde.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });

        // Opens the bus-stop map screen with no extras.
        Button btnVerNoMapa = (Button) findViewById(R.id.btn_ver_no_mapa);
        btnVerNoMapa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent verNoMapa = new Intent(EscolhaLinhaSentido.this, MapaPontosOnibus.class);
                startActivity(verNoMapa);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fetches routes matching the typed number or name off the main thread, then lists them in a
     * choice dialog, and picking one starts ConsultaTripDirections for that route. Results pass
     * through the routes field, not the task's return value.
     */
    private class ConsultaRotas extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            String numero_nome_linha = numeroLinhaEditText.getText().toString().trim();
            if(numero_nome_linha.isEmpty())
            {
                Toast toast = Toast.makeText(getApplicationContext(), "Informe o número da linha", Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                // On ConnectException the stack trace is printed and routes keeps its previous
                // value.
                try {
                    routes = HttpActions.getRoutes(numero_nome_linha);
                } catch (ConnectException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            // A null or empty result shows the not-found dialog.
            if (routes != null && routes.size() >= 1) {
                // Labels are route descriptions in the same order as routes, so the dialog's which
                // indexes routes directly.
                List<String> routesNames = new ArrayList<>();
                for (RouteWrapper r : routes) {
                    routesNames.add(r.getRouteDesc());
                }
                Dialog d = new AlertDialog.Builder(EscolhaLinhaSentido.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("Escolha a Linha")

                        .setNegativeButton("Cancelar", null)
                        .setItems(routesNames.toArray(new String[routes.size()]), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                Intent aguardando = new Intent(EscolhaLinhaSentido.this, Aguardando.class);
                                // A new progress dialog is shown first because the next task's
                                // onPostExecute dismisses it; passing the route selects the by-id
                                // branch.
                                dialog = Utils.exibirAguarde(EscolhaLinhaSentido.this, "Aguarde");
                                new ConsultaTripDirections().execute(routes.get(which));
                            }
                        }).create();

                d.show();
            } else {
                Dialog d = new AlertDialog.Builder(EscolhaLinhaSentido.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("Não Encontrada")
                        .setMessage("Nenhuma linha encontrada! Somente linhas do município do Rio de Janeiro disponíveis por enquanto.")
                        .setPositiveButton("Ok", null)
                        .create();
                d.show();
            }
        }
    }

    /**
     * Loads a line's directions. With no argument it uses the deep-link number, and with a
     * RouteWrapper it uses the route id. It returns the id for the app-index link: the deep-link
     * number or the route's short name.
     */
    private class ConsultaTripDirections extends AsyncTask {

        @Override
        protected Object doInBackground(Object... route) {
            String id = null;
            if (route.length == 0) {
                try {
                    trips = HttpActions.getTripDirections(linhaFromGoogleSearch);
                    id = linhaFromGoogleSearch;
                } catch (ConnectException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    trips = HttpActions.getTripDirectionsByIdRoute(((RouteWrapper) route[0]).getRouteId());
                    id = ((RouteWrapper) route[0]).getRouteShortName();
                } catch (ConnectException e) {
                    e.printStackTrace();
                }
            }
            // Stays null when the request fails with ConnectException.
            return id;
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            // A null or empty trips array shows the not-found dialog.
            if (trips != null && trips.length >= 1) {

                // The line just found is indexed before the direction choice is shown.
                generateLinkGoogleSearch(result.toString());
                tripsDistinct = getTripsDistinct();

                Dialog d = new AlertDialog.Builder(EscolhaLinhaSentido.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("Escolha o Sentido")
                        .setNegativeButton("Cancelar", null)
                        .setItems(tripsDistinct.toArray(new String[tripsDistinct.size()]), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent aguardando = new Intent(EscolhaLinhaSentido.this, Aguardando.class);
                                List<DirectionWrapper> tripsSelect = new ArrayList<>();

                                // Every trip whose label equals the chosen one is selected, so a
                                // direction served by several shapes passes all of them on; for
                                // labels A, A, B with B chosen, one trip is passed.
                                for (DirectionWrapper trip : trips) {
                                    if (trip.toString().equals(tripsDistinct.get(which))) {
                                        tripsSelect.add(trip);
                                    }
                                }

                                ApplicationContext.setCurrentTripsSelect(tripsSelect);
                                startActivity(aguardando);
                            }
                        }).create();

                d.show();
            } else {
                Dialog d = new AlertDialog.Builder(EscolhaLinhaSentido.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("Não Encontrada")
                        .setMessage("Nenhuma linha encontrada! Somente linhas do município do Rio de Janeiro disponíveis por enquanto.")
                        .setPositiveButton("Ok", null)
                        .create();
                d.show();
            }
        }
    }

    /**
     * Builds the dialog labels from trips in their original order; for labels A, A, B, A the
     * result is A, B, A, so a direction can appear twice when it is not contiguous.
     */
    private List<String> getTripsDistinct() {
        List<String> tripsDistinct = new ArrayList<>();

        // Skips consecutive duplicates only
        String oldTripHeadSign = "";
        for (DirectionWrapper trip : trips) {
            String newTripHeadSign = trip.toString();
            if (!newTripHeadSign.equals(oldTripHeadSign)) {
                tripsDistinct.add(newTripHeadSign);
            }
            oldTripHeadSign = newTripHeadSign;
        }

        return tripsDistinct;
    }

    @Override
    public String getAnalyticsActivityName() {
        return ANALYTICS_ACTIVITY_NAME;
    }
}
