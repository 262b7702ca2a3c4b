/*
 * Feeds a ListView with a stop's schedule, one StopTimeWrapper per row, with the same inflater and
 * row reuse as the other AbstractCustomAdapter subclasses.
 */
package com.garnovel.iubus.listview.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovel.iubus.R;
import com.garnovel.iubus.model.StopTimeWrapper;

import java.util.List;

/**
 * Rows of the arrival times of a line at a stop, shown as the unparsed "HH:mm:ss" string.
 */
public class HorariosPontoAdapter extends AbstractCustomAdapter<StopTimeWrapper> {

	public HorariosPontoAdapter(Activity activity, List<StopTimeWrapper> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first call fetches the inflater; later rows reuse it.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a new row is inflated; a recycled one keeps its layout and just gets the new text.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.lista_horarios_row, null);

		TextView horario = (TextView) convertView.findViewById(R.id.horario);

		StopTimeWrapper stopTime = list.get(position);

		// The time goes in as received, such as "07:30:00", with no parsing or reformatting.
		horario.setText(stopTime.getArrivalTime());
		return convertView;
	}

	@Override
	public void remove(int position) {
	}
}
