package com.android.apkmanager.model;

import java.io.File;

/**
 * An APK file found on the SD card.
 */
public class APKFileModel extends MainFileModel {
	private File f;

	public File getF() {
		return f;
	}

	public void setF(File f) {
		this.f = f;
	}
}
