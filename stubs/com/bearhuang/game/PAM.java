// Stand-in for the push-ad SDK's entry point (com.bearhuang.game.PAM), which is not available here.
// It receives no push messages and shows no push ads.
package com.bearhuang.game;

import android.content.Context;

public class PAM {
	private static PAM instance;

	public static synchronized PAM getInstance(Context context) {
		if (instance == null) {
			instance = new PAM();
		}
		return instance;
	}

	public void receivePushMessage(Context context, boolean receive) {
	}
}
