/*
 * Adds nothing to MainListViewAdapter. It only gives the app list its own adapter type, and all
 * row and selection handling is inherited.
 */
package com.android.apkmanager.adapter;

import android.content.Context;

import com.android.apkmanager.model.MainFileModel;

import java.util.ArrayList;

/**
 * The installed apps, as AppModel rows.
 */
public class AppListAdapter extends MainListViewAdapter {
	public AppListAdapter(Context context, ArrayList<MainFileModel> list) {
		super(context, list);
	}
}
