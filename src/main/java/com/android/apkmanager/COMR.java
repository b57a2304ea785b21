/*
 * Empty subclass of MR that declares no members of its own.
 */
package com.android.apkmanager;

import com.bearhuang.game.MR;

public class COMR extends MR{
}
