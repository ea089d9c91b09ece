/*
 * Runs the plug-in the way a Unity script calls it: it sets the partner ID, shows a banner, loads
 * an interstitial, then shows it and closes it. It prints the log, the banner's place on screen
 * and the interstitial's readiness before and after it is shown and closed.
 */
package com.evsalin.sdk.lib.and.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part, as a C# script would, under Robolectric: an example, not a test.
 * Run it with mvn -B -ntp test -Dtest=UnityHostExample.
 */
@RunWith( RobolectricTestRunner.class )
public class UnityHostExample {
	@Test
	public void playUnitysPart() {
		// Echoes each log line to standard output as it is written, both the ad requests and the
		// messages to Unity.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		UnityPlayer.currentActivity = activity;

		EvsalinUnityPlugin plugin = EvsalinUnityPlugin.instance();
		plugin.setPartnerID( "partner-7" );
		// Alignment 5 is bottom centre, as the plug-in test's table checks.
		plugin.showBannerAd( "banner-app", 5 );
		plugin.requestInterstitalAd1( "interstitial-app" );
		// Runs the zero-delay fetches that both views have posted.
		shadowOf( Looper.getMainLooper() ).idle();

		System.out.println( "IsReadyInterstitalAd1: " + plugin.IsReadyInterstitalAd1() );
		// The content holds the plug-in's root layout, which holds the ad layout, which holds the banner.
		ViewGroup content = activity.findViewById( android.R.id.content );
		ViewGroup root = (ViewGroup) content.getChildAt( 0 );
		View banner = ( (ViewGroup) root.getChildAt( 0 ) ).getChildAt( 0 );
		int[] at = new int[ 2 ];
		int[] area = new int[ 2 ];
		// Each call fills its array with the view's x and y on screen.
		banner.getLocationOnScreen( at );
		content.getLocationOnScreen( area );
		System.out.println( "banner on screen at x=" + at[ 0 ] + " y=" + at[ 1 ] + ", " + banner.getWidth() + "x" + banner.getHeight()
				+ " px; content area at x=" + area[ 0 ] + " y=" + area[ 1 ] + ", " + content.getWidth() + "x" + content.getHeight() + " px" );

		plugin.showInterstitalAd1();
		shadowOf( Looper.getMainLooper() ).idle();
		System.out.println( "dialog showing: " + ShadowDialog.getLatestDialog().isShowing() );
		// Closing the dialog makes the plug-in fetch again, so after this idle the slot is loaded
		// anew.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf( Looper.getMainLooper() ).idle();
		System.out.println( "IsReadyInterstitalAd1: " + plugin.IsReadyInterstitalAd1() );
	}
}
