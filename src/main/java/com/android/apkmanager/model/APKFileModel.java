/*
 * Adds the file on disk to the shared row model, so a row keeps the path it was read from.
 */
package com.android.apkmanager.model;

import java.io.File;

/**
 * An APK file found on the SD card.
 */
public class APKFileModel extends MainFileModel {
	private File file;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
