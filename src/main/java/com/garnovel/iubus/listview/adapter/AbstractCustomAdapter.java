/*
 * Subclasses implement getView and remove, and fill inflater on first use. getCount, getItem and
 * getItemId here all read the caller's list, which is stored, not copied, so changes to it appear
 * after notifyDataSetChanged.
 */
package com.garnovel.iubus.listview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for the row adapters: keeps the activity, the inflater (fetched by the subclass on the
 * first row) and the caller's list. A null list counts as empty.
 */
public abstract class AbstractCustomAdapter<T> extends BaseAdapter {
	protected Activity activity;
	protected LayoutInflater inflater;
	protected List<T> list;

	public AbstractCustomAdapter(Activity activity, List<T> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int location) {
		// No null check here: it is only called for positions below getCount, which is 0 for a
		// null list.
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}

	public abstract void remove(int position);
}
