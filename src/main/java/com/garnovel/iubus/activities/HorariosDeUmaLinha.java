/*
 * Shows the stop times of one stop on one route shape, taken from the intent extras "stopId" and
 * "shapeId", with "descricaoLinha" as the title. onCreate shows a wait dialog and starts
 * GetHorariosDeUmaLinha, which fetches the times into listStopTimes in the background.
 * onPostExecute closes the dialog and either shows the empty view or fills the list. It then
 * selects the last time before now. Arrival times are joined to today's date so they can be
 * compared with the clock.
 */
package com.garnovel.iubus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovel.iubus.R;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.listview.adapter.HorariosPontoAdapter;
import com.garnovel.iubus.model.StopTimeWrapper;
import com.garnovel.iubus.utils.Utils;

import java.net.ConnectException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class HorariosDeUmaLinha extends MainActivity {

	private ListView listView;


	private static final int ACTION_VER_HORARIOS = 0;

	private static final int ACTION_VER_ONIBUS_MAPA = 1;

	private static final String ANALYTICS_ACTIVITY_NAME = "Informações de horários de um ponto";

	private HorariosPontoAdapter adapter;

	private String stopId;

	private String shapeId;

	/**
	 * Starts as an empty list; the fetch replaces it with the server result, which may be null.
	 */
	private List<StopTimeWrapper> listStopTimes = new ArrayList<StopTimeWrapper>();

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ColorDrawable colorDrawable = new ColorDrawable(
				getResources().getColor(R.color.action_bar_color));
		
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);


		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater
				.inflate(R.layout.activity_horarios_de_uma_linha, null, false);
		mDrawerLayout.addView(contentView, 0);

		Typeface customFont = Typeface.createFromAsset(getAssets(),
				"fonts/HanziPenSC-Bold.ttf");
		final TextView linhaCorrente = (TextView) findViewById(R.id.txt_linha);
		final TextView linhasDisponiveis = (TextView) findViewById(R.id.txt_linhas_disponiveis);

		linhasDisponiveis.setTypeface(customFont);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String descricaoLinha = extras.getString("descricaoLinha");
			linhaCorrente.setText(descricaoLinha);
			// Without extras, stopId and shapeId stay null and are sent to the fetch as they are.
			stopId = extras.getString("stopId");
			shapeId = extras.getString("shapeId");
		}
		
		dialog = Utils.exibirAguarde(HorariosDeUmaLinha.this, "Aguarde");
		new GetHorariosDeUmaLinha().execute();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Retorna o nome desta activity, pois o método que a usa é a classe pai.
	 * 
	 * @return nome da activity.
	 */
	@Override
	public String getAnalyticsActivityName() {

		return ANALYTICS_ACTIVITY_NAME;
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		String item = (String) parent.getItemAtPosition(position);
		Toast.makeText(this, item, Toast.LENGTH_SHORT).show();
	}

	private class GetHorariosDeUmaLinha extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			try {

				// On ConnectException the field keeps its earlier value, at first the empty list,
				// so onPostExecute shows the empty view.
				listStopTimes = HttpActions.getStopTimesFromShapeAndStop(
						shapeId, stopId);

			} catch (ConnectException e) {
				e.printStackTrace();
			} 

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			// A null or empty result shows the empty view.
			if (listStopTimes == null || listStopTimes.isEmpty()) {

				TextView emptyView = (TextView) findViewById(R.id.empty);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listView = (ListView) findViewById(R.id.list_horarios_disponiveis);

				adapter = new HorariosPontoAdapter(HorariosDeUmaLinha.this,
						listStopTimes);

				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {
						// A tap opens the context menu registered for this list below.
						a.showContextMenuForChild(v);
					}
				});

				// The dates are built in the same order as listStopTimes, so a date's index is
				// also its row.
				List<Date> listDate = createDateListFromListStops(listStopTimes);
				focusOnListTime(listDate);
				registerForContextMenu(listView);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private List<Date> createDateListFromListStops(
			List<StopTimeWrapper> listStopTimes) {
		// Each "HH:mm:ss" arrival is joined to today's "dd/MM/yyyy", so "14:30:00" becomes today
		// at 14:30:00.
		List<Date> listDate = new ArrayList<Date>();
		SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat ftCompleto = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm:ss");
		Date t = new Date();
		String formatDate = ft.format(t);
		for (StopTimeWrapper stop : listStopTimes) {
			String strDate = stop.getArrivalTime();
			try {
				t = ftCompleto.parse(formatDate + ' ' + strDate);
				System.out.println("FORMATDATE: " + formatDate);
				System.out.println("SOMANDO: " + formatDate + ' ' + strDate);
				System.out.println("DATA PARSEADA: " + t.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If parsing fails, t keeps the previous stop's date, or now for the first stop, so
			// the list still has one entry per stop.
			listDate.add(t);
		}
		return listDate;
	}

	private void focusOnListTime(List<Date> list) {
		Date targetDate = new Date();
		System.out.println("DATA TARGET: " + targetDate.toString());
		// lower gives the latest time strictly before now, and indexOf gives its first row. For
		// 08:00, 09:00 and 10:00 at 09:30 the result is row 1; if every time is later, lower is
		// null and the position is -1.
		int actualPosition = list
				.indexOf(new TreeSet<Date>(list).lower(targetDate));
		System.out.println("MENOR: " + new TreeSet<Date>(list).lower(targetDate));
		listView.setSelection(actualPosition);
		listView.requestFocus();
	}

}
