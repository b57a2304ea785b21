/*
 * Extends the shared row model with sourcePath, a plain string held alongside the package details;
 * nothing here reads or checks it.
 */
package com.android.apkmanager.model;

/**
 * An installed app, with the path of the package it was installed from.
 */
public class AppModel extends MainFileModel {
	private String sourcePath;

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
}
