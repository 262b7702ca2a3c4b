/*
 * Shows RoutePointWrapper items as rows giving each route's description and its next scheduled
 * time, using the activity, inflater and list held by AbstractCustomAdapter. A row is reused when
 * the list view hands back a convertView, and the inflater is looked up once, on first use.
 */
package com.garnovel.iubus.listview.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovel.iubus.R;
import com.garnovel.iubus.model.RoutePointWrapper;

import java.util.List;

public class LinhasPontoAdapter extends AbstractCustomAdapter<RoutePointWrapper> {

	public LinhasPontoAdapter(Activity activity, List<RoutePointWrapper> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.lista_onibus_ponto_row, null);

		ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
		TextView linha_trajeto = (TextView) convertView.findViewById(R.id.linha_ponto);
		TextView horario = (TextView) convertView.findViewById(R.id.linha_proximo_horario);

		RoutePointWrapper linha = list.get(position);

		linha_trajeto.setText(linha.getRouteDesc());
		// Shows either the first five characters of the stored time or the fallback text from
		// getScheduleNextVehicle.
		horario.setText("Próximo horário: " + linha.getScheduleNextVehicle());
		return convertView;
	}

	@Override
	public void remove(int position) {
	}
}
