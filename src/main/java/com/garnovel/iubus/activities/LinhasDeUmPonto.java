/*
 * Lists the bus routes that serve one stop and lets the user open either a route's timetable or
 * its buses on a map. onCreate adds the layout to the inherited drawer, reads the stop id and
 * caption from the intent extras, shows a wait dialog and starts GetLinhasDeUmPonto. That task
 * fetches the routes in the background into listRouteInStops. Its onPostExecute then dismisses the
 * dialog, binds a LinhasPontoAdapter and registers the list for a context menu. Both menu actions
 * read the chosen row's RoutePointWrapper from that adapter, so they only work once the task has
 * finished.
 */
package com.garnovel.iubus.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovel.iubus.R;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.listview.adapter.LinhasPontoAdapter;
import com.garnovel.iubus.model.DirectionWrapper;
import com.garnovel.iubus.model.RoutePointWrapper;
import com.garnovel.iubus.utils.Utils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class LinhasDeUmPonto extends MainActivity {

    /**
     * Extra key under which the chosen route's shape id is passed to HorariosDeUmaLinha.
     */
    public static final String KEY_SHAPE_ID = "shapeId";
    private ProgressDialog dialog;
    private static final String ANALYTICS_ACTIVITY_NAME = "Informações de linhas de um ponto";


    private ListView listView;

    /**
     * Replaced as a whole by the background task. If the fetch throws ConnectException it keeps
     * this empty list, so the screen shows no rows.
     */
    private List<RoutePointWrapper> listRouteInStops = new ArrayList<RoutePointWrapper>();

    private LinhasPontoAdapter adapter;

    /**
     * Stays null when the intent carries no extras.
     */
    private String stopId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int actionBarColor = getResources().getColor(R.color.action_bar_color);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_linhas_de_um_ponto, null, false);
        // Index 0 inserts the content before any children the drawer already has.
        mDrawerLayout.addView(contentView, 0);


        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HanziPenSC-Bold.ttf");

        TextView txtLinha = (TextView) this.findViewById(R.id.txt_linha);
        TextView txt_linhas_disponiveis = (TextView) this.findViewById(R.id.txt_linhas_disponiveis);
        txt_linhas_disponiveis.setTypeface(font);


        // With no extras, the caption keeps its layout text and stopId stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            txtLinha.setText(b.getString("descricaoLinha"));
            stopId = b.getString("stopId");
        }



        // The dialog must exist before the task starts, because onPostExecute dismisses it.
        dialog = Utils.exibirAguarde(this, "Aguarde");
        new GetLinhasDeUmPonto().execute();

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public String getAnalyticsActivityName() {
        return ANALYTICS_ACTIVITY_NAME;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String s = (String) parent.getItemAtPosition(position);
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Item ids that onContextItemSelected switches on.
     */
    private static final int ACTION_VER_HORARIOS = 0;
    private static final int ACTION_VER_ONIBUS_MAPA = 1;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is registered on a ListView, so menuInfo is an AdapterContextMenuInfo and its
        // position indexes the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        String nomeSentido = ((RoutePointWrapper) adapter.getItem(info.position)).getRouteDesc();

        menu.setHeaderTitle("Horários da linha - " + nomeSentido);
        menu.add(Menu.NONE, ACTION_VER_HORARIOS, Menu.NONE, "Ver horários");
        menu.add(Menu.NONE, ACTION_VER_ONIBUS_MAPA, Menu.NONE, "Ver ônibus no mapa");


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case ACTION_VER_HORARIOS:
                // The timetable screen gets the route caption, the stop id and the shape id, all
                // read from the same adapter row.
                Intent intent = new Intent(this, HorariosDeUmaLinha.class);
                intent.putExtra("descricaoLinha", ((RoutePointWrapper) adapter.getItem(info.position)).getRouteDesc());
                intent.putExtra("stopId", stopId);
                intent.putExtra(KEY_SHAPE_ID, ((RoutePointWrapper) adapter.getItem(info.position)).getShapeId());
                startActivity(intent);
                return true;
            case ACTION_VER_ONIBUS_MAPA:
                String shortNameRoute = ((RoutePointWrapper) adapter.getItem(info.position)).getRouteShortName();
                String shapeId = ((RoutePointWrapper) adapter.getItem(info.position)).getShapeId();
                String shapeHeadSignStop = ((RoutePointWrapper) adapter.getItem(info.position)).getShapeHeadsign();
                String idRoute = ((RoutePointWrapper) adapter.getItem(info.position)).getRouteId();

                // The map screen gets its route through ApplicationContext rather than through
                // intent extras.
                Intent intentMapa = new Intent(this, Aguardando.class);
                DirectionWrapper direction = new DirectionWrapper(idRoute, shortNameRoute, shapeId, shapeHeadSignStop);
                List<DirectionWrapper> ds = new ArrayList<DirectionWrapper>();
                ds.add(direction);

                // Set before startActivity so the selection of one direction, built from this row,
                // is in place when Aguardando starts.
                ApplicationContext.setCurrentTripsSelect(ds);

                startActivity(intentMapa);
                return true;

            default:
                // Ids other than the two added here go to the superclass.
                return super.onContextItemSelected(item);
        }
    }


    private class GetLinhasDeUmPonto extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            //Obtem a lista de linhas que passam pelo ponto
            try {
                // Runs off the main thread. Only ConnectException is caught, and it leaves the
                // previous list in place.
                listRouteInStops = HttpActions.getRoutesInStops(stopId);
            } catch (ConnectException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            // Looked up here because the layout was only attached in onCreate.
            listView = (ListView) findViewById(R.id.list_linhas_disponiveis);


            adapter = new LinhasPontoAdapter(LinhasDeUmPonto.this, listRouteInStops);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A plain tap opens the same context menu as a long press, so both gestures
                    // lead to the two actions.
                    parent.showContextMenuForChild(view);
                }
            });


            adapter.notifyDataSetChanged();



            // Registered only after the adapter is set, so the menu never asks the adapter for a
            // row before data exists.
            registerForContextMenu(listView);

        }
    }
}
