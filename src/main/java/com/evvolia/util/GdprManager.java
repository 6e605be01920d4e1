package com.evvolia.util;

import android.app.Activity;

/**
 * Holds the running activity for the parts that need one outside it, such as
 * FirebaseStorageManager's preferences. AppActivity sets it in onCreate.
 */
public class GdprManager
{
	public static Activity activity = null;
}
