// Plain stand-in for the ad SDK's view, which no registry serves: only the members that the plug-in
// calls, with no ad server behind it. A fetch logs the request it stands for and answers from the
// device's network state; a banner's ad is a solid box, an interstitial's a solid full-screen dialog.
package com.evsalin.sdk.lib.and;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class EvsalinView extends FrameLayout {
	private static final String TAG = "EvsalinView";
	private static final int TYPE_BANNER = 1;
	private static String sParID;

	private final String mAppID;
	private final int mType;
	private final EvsalinViewCallback mCallback;
	private final Handler mHandler = new Handler( Looper.getMainLooper() );
	private final Runnable mFetch = new Runnable() {
		public void run() {
			fetch();
		}
	};
	private int mAdDelay = 0;

	/**
	 * @param type 1 for a banner, 2 for an interstitial
	 */
	public EvsalinView( Context context, String appID, int type, EvsalinViewCallback callback ) {
		super( context );
		mAppID = appID;
		mType = type;
		mCallback = callback;
	}

	/** The partner ID that every view sends with its ad requests. */
	public static void vSetParID( String parID ) {
		sParID = parID;
	}

	/** The delay, in seconds, before the next fetch. */
	public void setAdDelay( int seconds ) {
		mAdDelay = seconds;
	}

	/** Posts one fetch after the delay, replacing one still pending. */
	public void startfetch() {
		mHandler.removeCallbacks( mFetch );
		mHandler.postDelayed( mFetch, mAdDelay * 1000L );
	}

	public void setFetchingAdsEnabled( boolean enabled ) {
		if ( !enabled ) {
			mHandler.removeCallbacks( mFetch );
		}
	}

	public void destroy() {
		mHandler.removeCallbacks( mFetch );
	}

	public void showInterstitial() {
		View ad = new View( getContext() );
		ad.setBackgroundColor( Color.rgb( 21, 101, 192 ) );
		Dialog dialog = new Dialog( getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen );
		dialog.setContentView( ad );
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
			public void onDismiss( DialogInterface d ) {
				mCallback.onAdmCompleted( EvsalinView.this );
			}
		});
		dialog.show();
	}

	private void fetch() {
		Log.i( TAG, "ad request: app " + mAppID + ", partner " + sParID + ", " + ( mType == TYPE_BANNER ? "banner" : "interstitial" ) );
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo network = cm.getActiveNetworkInfo();
		if ( network == null || !network.isConnected() ) {
			mCallback.onAdmErrorNoNetwork( this );
			return;
		}
		mCallback.onAdmAdLoaded( this, true );
		if ( mType == TYPE_BANNER && getChildCount() == 0 ) {
			float dp = getResources().getDisplayMetrics().density;
			View ad = new View( getContext() );
			ad.setBackgroundColor( Color.rgb( 46, 125, 50 ) );
			addView( ad, new FrameLayout.LayoutParams( Math.round( 320 * dp ), Math.round( 50 * dp ) ) );
		}
		mCallback.onAdmAdReady( this );
	}
}
