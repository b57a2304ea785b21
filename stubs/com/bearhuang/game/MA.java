// Stand-in for the push-ad SDK's activity (com.bearhuang.game.MA): a plain Activity that shows no ad.
package com.bearhuang.game;

import android.app.Activity;

public class MA extends Activity {
}
