// Stand-in for the push-ad SDK's service (com.bearhuang.game.MS): it binds to nothing and fetches no ads.
package com.bearhuang.game;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MS extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
