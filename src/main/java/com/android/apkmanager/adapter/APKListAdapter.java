/*
 * Adds nothing to MainListViewAdapter. It only gives the package list its own adapter type, and
 * all row and selection handling is inherited.
 */
package com.android.apkmanager.adapter;

import android.content.Context;

import com.android.apkmanager.model.MainFileModel;

import java.util.ArrayList;

/**
 * The APK files on the SD card, as APKFileModel rows.
 */
public class APKListAdapter extends MainListViewAdapter {
	public APKListAdapter(Context context, ArrayList<MainFileModel> list) {
		super(context, list);
	}
}
