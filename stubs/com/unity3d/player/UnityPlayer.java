// Stand-in for Unity's player, which no registry serves: only the members that the plug-in uses.
// With no engine here to receive a message, UnitySendMessage writes it to the log under "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	/** The activity that the game runs in; Unity's host sets it. */
	public static Activity currentActivity;

	public static void UnitySendMessage( String gameObject, String method, String message ) {
		Log.i( "Unity", gameObject + "." + method + "(" + message + ")" );
	}
}
