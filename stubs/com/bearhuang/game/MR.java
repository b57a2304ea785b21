// Stand-in for the push-ad SDK's receiver (com.bearhuang.game.MR): it receives broadcasts and does nothing.
package com.bearhuang.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MR extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
