/*
 * Wraps one root shell call. The command is written to su's standard input followed by exit, so
 * the shell ends after running it and its exit status becomes the result.
 */
package com.android.apkmanager.util;

import java.io.DataOutputStream;

public class Utils {
	/**
	 * Runs cmd in the device's root shell (su) and waits for it. Returns true when the shell exits
	 * with 0, false when it fails or su cannot be started.
	 */
	public static boolean executeShellCmd(String cmd) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write((cmd + "\nexit\n").getBytes("UTF-8"));
			os.flush();
			os.close();
			// waitFor blocks the calling thread until su exits.
			return process.waitFor() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
