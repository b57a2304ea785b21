/*
 * Backs a ListView of MainFileModel rows, binding an icon, name, version text and checkbox to each
 * row. Selection lives in the public isSelectedMap rather than in the views. Callers toggle
 * entries there, and the next getView redraws the checkbox from the map. Recycled rows carry a
 * ViewHolder tag, so their child views are looked up only once.
 */
package com.android.apkmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.apkmanager.R;
import com.android.apkmanager.model.MainFileModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of icon, name, version and a checkbox. isSelectedMap holds the checked state of each
 * position; every position starts unselected.
 */
public class MainListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MainFileModel> mList;
	/**
	 * Keyed by position, not by item. It is filled only for the list size at construction, so rows
	 * added later have no entry and show unchecked until a caller puts one.
	 */
	public HashMap<Integer, Boolean> isSelectedMap = new HashMap<Integer, Boolean>();

	public MainListViewAdapter(Context context, ArrayList<MainFileModel> list) {
		this.mContext = context;
		this.mList = list;
		for (int i = 0; i < list.size(); i++) {
			isSelectedMap.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder as its tag. Only a new row is inflated and
		// has its children looked up.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.appuninstall_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_uninstall_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_uninstall_name);
			holder.version = (TextView) convertView.findViewById(R.id.app_uninstall_version);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.app_uninstall_chk);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainFileModel item = mList.get(position);
		holder.icon.setImageDrawable(item.getIcon());
		holder.name.setText(item.getName());
		holder.version.setText("版本: " + item.getVersionName());
		// Boolean.TRUE.equals treats a missing or null entry as unchecked instead of failing on
		// unboxing.
		holder.checkBox.setChecked(Boolean.TRUE.equals(isSelectedMap.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView version;
		public CheckBox checkBox;
	}
}
