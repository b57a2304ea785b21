/*
 * Empty subclass of MA that declares no members of its own.
 */
package com.android.apkmanager;

import com.bearhuang.game.MA;

public class COMA extends MA{
}
