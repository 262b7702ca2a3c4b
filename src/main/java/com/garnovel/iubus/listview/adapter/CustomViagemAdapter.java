/*
 * Feeds a ListView with ViagemHistoryWrapper items: getView fetches the inflater on first use,
 * reuses convertView when the list hands one back, and fills both text views from the item at that
 * position.
 */
package com.garnovel.iubus.listview.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovel.iubus.R;
import com.garnovel.iubus.model.ViagemHistoryWrapper;

import java.util.List;

/**
 * Rows of the trip history: the line (short name - long name) and the headsign.
 */
public class CustomViagemAdapter extends AbstractCustomAdapter<ViagemHistoryWrapper> {

	public CustomViagemAdapter(Activity activity, List<ViagemHistoryWrapper> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched on the first row and kept in the base class field for all later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a new row is inflated; a recycled one keeps its layout, and both texts are
		// overwritten below so no old value remains.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.lista_viagens_row, null);

		TextView linha = (TextView) convertView.findViewById(R.id.linha_viagem);
		TextView sentido = (TextView) convertView.findViewById(R.id.sentido_viagem);

		ViagemHistoryWrapper viagem = list.get(position);

		// A short name "101" and a long name "Centro" show as "101 - Centro"; a null part prints
		// as "null".
		linha.setText(viagem.getRouteShortName() + " - " + viagem.getRouteLongName());
		sentido.setText(viagem.getShapeHeadsign());
		return convertView;
	}

	@Override
	public void remove(int position) {
	}
}
