/*
 * Plain holder of a package's label, package name, version name, version code and icon. It is
 * filled through setters and read back by the list adapters. Any field may stay null or zero when
 * its source gave no value, as FileHelper leaves it for an archive it cannot read.
 */
package com.android.apkmanager.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the app and package lists: what the adapters show and the screens act on.
 */
public class MainFileModel {
	private String name;
	private String packageName;
	private String versionName;
	private int versionCode;
	private Drawable icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
