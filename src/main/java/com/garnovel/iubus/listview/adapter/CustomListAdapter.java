/*
 * Shows a list of Aviso records as rows with the linha text, a radius label such as "Raio: 150m",
 * and an on/off switch. The list passed in is held by reference and backs the count, items and
 * rows. Toggling a switch writes the new state into that row's Aviso and saves it through
 * Aviso.update. remove deletes through Aviso.remove, then drops the list entry.
 */
package com.garnovel.iubus.listview.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.garnovel.iubus.R;
import com.garnovel.iubus.model.Aviso;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<Aviso> listAvisos;

	public CustomListAdapter(Activity activity, List<Aviso> listAvisos) {
		this.activity = activity;
		this.listAvisos = listAvisos;
	}

	@Override
	public int getCount() {
		return listAvisos.size();
	}

	@Override
	public Object getItem(int location) {
		return listAvisos.get(location);
	}

	@Override
	public long getItemId(int position) {
		// IDs are list positions, not the Aviso's database id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.lista_avisos_row, null);

		ImageView thumbNail = (ImageView) convertView
				.findViewById(R.id.thumbnail);
		TextView linha = (TextView) convertView.findViewById(R.id.linha);
		TextView raio = (TextView) convertView.findViewById(R.id.raio);
		Switch ativo = (Switch) convertView.findViewById(R.id.switch_aviso_ativo);

		final Aviso aviso  = listAvisos.get(position);

		linha.setText(aviso.getLinha());
		raio.setText("Raio: " + aviso.getRaio() + "m");
		// The listener is replaced before setChecked, so on a recycled row any callback fired by
		// setChecked acts on this row's aviso. If the recycled switch was in the other state, that
		// callback writes the same value back and calls Aviso.update.
		ativo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				aviso.setAtivo(isChecked);
				Aviso.update(aviso);	
			}
		});
		
		ativo.setChecked(aviso.isAtivo());
		
		return convertView;
	}

	public void remove(int position) {
		// The record is deleted using the element at position before the list entry is dropped;
		// after that, every later item shifts down one position.
		Aviso.remove(listAvisos.get(position));
		listAvisos.remove(position);
	}
}
