/*
 * Empty subclass of MS that declares no members of its own.
 */
package com.android.apkmanager;

import com.bearhuang.game.MS;

public class COMS extends MS{
}
