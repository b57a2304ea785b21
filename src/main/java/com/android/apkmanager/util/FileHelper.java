/*
 * Finds .apk files on external storage and turns each into a row model. scanAllAPKFile checks that
 * storage is mounted, scanDir walks the tree depth first into one shared list, and readAPKFile
 * fills a model from the archive through the PackageManager. The walk is blocking file I/O over
 * the whole card. The context is used only for its PackageManager.
 */
package com.android.apkmanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.android.apkmanager.model.APKFileModel;
import com.android.apkmanager.model.MainFileModel;

import java.io.File;
import java.util.ArrayList;

public class FileHelper {
	private Context mContext;

	public FileHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Walks the SD card and its subfolders for .apk files. Returns an empty list when the card is
	 * not mounted or holds none.
	 */
	public ArrayList<MainFileModel> scanAllAPKFile() {
		ArrayList<MainFileModel> list = new ArrayList<MainFileModel>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			scanDir(Environment.getExternalStorageDirectory(), list);
		}
		return list;
	}

	private void scanDir(File dir, ArrayList<MainFileModel> list) {
		// listFiles returns null for a folder that cannot be read, so that folder is skipped
		// instead of aborting the whole walk.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanDir(file, list);
			} else if (file.getName().toLowerCase().endsWith(".apk")) {
				list.add(readAPKFile(file));
			}
		}
	}

	/**
	 * Reads label, icon, package name and version from the file. A file that is no readable
	 * package keeps its file name as its name, so it is still listed.
	 */
	private APKFileModel readAPKFile(File file) {
		APKFileModel model = new APKFileModel();
		model.setFile(file);
		model.setName(file.getName());
		PackageManager pm = mContext.getPackageManager();
		// Flag 0 asks only for the basic package fields. A null result means the file could not be
		// parsed as a package.
		PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
		if (info != null && info.applicationInfo != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// Label and icon are loaded from the archive only when its source paths are set.
			appInfo.sourceDir = file.getAbsolutePath();
			appInfo.publicSourceDir = file.getAbsolutePath();
			model.setName(appInfo.loadLabel(pm).toString());
			model.setIcon(appInfo.loadIcon(pm));
			model.setPackageName(info.packageName);
			model.setVersionName(info.versionName);
			model.setVersionCode(info.versionCode);
		}
		return model;
	}
}
