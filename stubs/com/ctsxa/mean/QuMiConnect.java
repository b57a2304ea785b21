// Stand-in for the QuMi ad SDK's connection class (com.ctsxa.mean.QuMiConnect), which is not available
// here. It connects to no ad server and awards no points.
package com.ctsxa.mean;

import android.content.Context;

public class QuMiConnect {
	public static void ConnectQuMi(Context context, String appId, String appSecret) {
	}
}
