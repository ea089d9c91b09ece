/*
 * Bridges Unity script calls to Evsalin ad views on Android, handling two banner slots and four
 * interstitial slots from one process-wide instance. Show, hide, destroy, banner refresh,
 * interstitial request and interstitial show calls post their work to the activity's UI thread,
 * where views are created, attached to the content view or torn down; interstitial refresh and
 * readiness queries run on the caller's thread. Every view is built with this object as its
 * EvsalinViewCallback, and the callbacks find the matching interstitial slot by reference
 * identity, update its ready flag, restart fetching and message the Unity object
 * "EvsalinAndroidManager". An interstitial can be shown only after its ready callback has set the
 * flag, and each show clears it again.
 */
package com.evsalin.sdk.lib.and.unity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evsalin.sdk.lib.and.EvsalinView;
import com.evsalin.sdk.lib.and.EvsalinViewCallback;
import com.unity3d.player.UnityPlayer;

public class EvsalinUnityPlugin implements EvsalinViewCallback {
	/**
	 * Lazily created by instance(), so every caller shares the same slot fields and ready flags
	 * for the life of the process.
	 */
	private static EvsalinUnityPlugin mInstance = null;

	private static String TAG = "Evsalin";
	/**
	 * Passed to setAdDelay before a refetch in the no-network, exception, bad-status and no-ad
	 * callbacks; a finished interstitial and a new request use a delay of 0 instead.
	 */
	private static int RETRY_TIMEOUT  = 10;

	/**
	 * When set, this activity hosts the ad views in place of UnityPlayer.currentActivity, and
	 * UnitySendMessage only logs its messages instead of forwarding them to Unity.
	 */
	public Activity mActivity;
	/**
	 * Each banner slot owns one FrameLayout holding the banner, wrapped in a full-screen
	 * RelativeLayout that positions it. The slot's destroy method sets both to null so that the
	 * next show rebuilds them.
	 */
	private FrameLayout mAdLayout1;
	private FrameLayout mAdLayout2;
	private RelativeLayout mRootLayout1;
	private RelativeLayout mRootLayout2;
	private EvsalinView mEvsalinInterstitial1   = null;
	private EvsalinView mEvsalinInterstitial2   = null;
	private EvsalinView mEvsalinInterstitial3   = null;
	private EvsalinView mEvsalinInterstitial4   = null;
	private EvsalinView mEvsalinBanner1 = null;
	private EvsalinView mEvsalinBanner2 = null;
	/**
	 * Set only by onAdmAdReady and cleared by a request, a show and the other callbacks, so true
	 * means a fetched interstitial is waiting to be shown.
	 */
	private boolean     bIsInterstitialReady1=false;
	private boolean     bIsInterstitialReady2=false;
	private boolean     bIsInterstitialReady3=false;
	private boolean     bIsInterstitialReady4=false;

	public static EvsalinUnityPlugin instance() {
		if ( mInstance == null ) {
			mInstance = new EvsalinUnityPlugin();
		}

		return mInstance;
	}

	/**
	 * Every view and layout is created against this activity, so mActivity must be set before the
	 * first show or request if it is to take over from UnityPlayer's activity.
	 */
	private Activity getActivity() {
		return mActivity != null ? mActivity : UnityPlayer.currentActivity;
	}

	private void UnitySendMessage( String gameObject, String method, String message ) {
		Log.println( Log.DEBUG, "EVSALIN_UNITY", "UnitySendMessage:" + gameObject + ":" + method + ":" + message );
		// With an explicit activity there is no Unity player to receive the call, so the message
		// is written to the log only.
		if ( mActivity != null ) {
			Log.i( TAG, "UnitySendMessage: " + gameObject + ", " + method + ", " + message );
		} else {
			UnityPlayer.UnitySendMessage( gameObject, method, message );
		}
	}

	public void setPartnerID(final String sPartnerID ){
		EvsalinView.vSetParID(sPartnerID);
	}

	/**
	 * The alignment code (0 to 6) is used only when the slot is empty. If a banner already exists,
	 * its appID and alignment stay as they are, and the call just makes it visible again and turns
	 * fetching back on through hideBannerAd(false).
	 */
	public void showBannerAd( final String appID, final int alignment) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				if( mEvsalinBanner1 != null ) {
					hideBannerAd( false );
				} else {
					mEvsalinBanner1 = new EvsalinView( getActivity(), appID, 1, EvsalinUnityPlugin.this);
					// Fetching starts before the view is attached, so loading can begin while the
					// layout is still being built.
					mEvsalinBanner1.startfetch();
					// This must run before addView because mAdLayout1 is null on the first show
					// and again after destroyBannerAd.
					prepLayout( alignment );
					mAdLayout1.addView( mEvsalinBanner1 );
					// The root layout is added on top of the activity's existing content and fills
					// it, so the RelativeLayout rules set in prepLayout position the banner
					// against the whole screen.
					getActivity().addContentView(mRootLayout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					mRootLayout1.setVisibility( View.VISIBLE );
				}
			}
		});
	}
	/**
	 * Same flow as showBannerAd, but for the second banner slot, using mEvsalinBanner2,
	 * prepLayout2 and hideBannerAd1.
	 */
	public void showBannerAd1( final String appID, final int alignment) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				if( mEvsalinBanner2 != null ) {
					hideBannerAd1( false );
				} else {
					mEvsalinBanner2 = new EvsalinView( getActivity(), appID, 1, EvsalinUnityPlugin.this);
					mEvsalinBanner2.startfetch();
					prepLayout2( alignment );
					mAdLayout2.addView( mEvsalinBanner2 );
					getActivity().addContentView(mRootLayout2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					mRootLayout2.setVisibility( View.VISIBLE );
				}
			}
		});
	}
	/**
	 * Toggles the first banner without destroying it: true hides all three layers and pauses
	 * fetching, false shows them and resumes fetching.
	 */
	public void hideBannerAd( final boolean shouldHide ) {
		// The check runs before posting, so a call made while no banner exists is dropped and is
		// not replayed when a banner appears later.
		if( mEvsalinBanner1 != null ) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Log.println( Log.DEBUG, "EVSALIN_UNITY", "hideBannerAd Called" );
					// A destroy queued ahead of this task may have cleared the banner.
					if( mEvsalinBanner1 == null ) {
						return;
					}

					if( shouldHide) {
						mEvsalinBanner1.setVisibility( View.GONE );
						mAdLayout1.setVisibility( View.GONE );
						mRootLayout1.setVisibility( View.GONE );
						// Pausing fetching while the banner is hidden keeps it from loading ads
						// that no one can see.
						mEvsalinBanner1.setFetchingAdsEnabled( false );
					} else {
						mEvsalinBanner1.setVisibility( View.VISIBLE );
						mAdLayout1.setVisibility( View.VISIBLE );
						mRootLayout1.setVisibility( View.VISIBLE );
						mEvsalinBanner1.setFetchingAdsEnabled( true );
					}
				}
			});
		}
	}
	/**
	 * Second-slot counterpart of hideBannerAd, acting on mEvsalinBanner2 and its layouts.
	 */
	public void hideBannerAd1( final boolean shouldHide ) {
		if( mEvsalinBanner2 != null ) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Log.println( Log.DEBUG, "EVSALIN_UNITY", "hideBannerAd Called" );
					if( mEvsalinBanner2 == null ) {
						return;
					}

					if( shouldHide) {
						mEvsalinBanner2.setVisibility( View.GONE );
						mAdLayout2.setVisibility( View.GONE );
						mRootLayout2.setVisibility( View.GONE );
						mEvsalinBanner2.setFetchingAdsEnabled( false );
					} else {
						mEvsalinBanner2.setVisibility( View.VISIBLE );
						mAdLayout2.setVisibility( View.VISIBLE );
						mRootLayout2.setVisibility( View.VISIBLE );
						mEvsalinBanner2.setFetchingAdsEnabled( true );
					}
				}
			});
		}
	}

	/**
	 * Runs on the UI thread, after any show or hide posted before it. Once it has run, the next
	 * showBannerAd finds an empty slot and builds a new banner and new layouts.
	 */
	public void destroyBannerAd() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println( Log.DEBUG, "EVSALIN_UNITY", "destroyBannerAd Called" );

				// A slot that was never shown, or was already destroyed, fails this check, so
				// repeated destroys do nothing.
				if( mEvsalinBanner1 != null && mAdLayout1 != null) {
					mAdLayout1.removeAllViews();
					mAdLayout1.setVisibility( View.GONE );
					mRootLayout1.removeAllViews();

					// Detaching the root from the content view it was added to by addContentView
					// stops an empty overlay from staying on screen. Any exception here is
					// ignored, so the banner is still destroyed and the fields are still cleared.
					try {
						if ( mRootLayout1.getParent() != null ) {
							((ViewGroup) mRootLayout1.getParent()).removeView( mRootLayout1 );
						}
					} catch(Exception e) {

					}

					mEvsalinBanner1.destroy();
					mEvsalinBanner1 = null;

					// Clearing the layouts makes prepLayout create new ones, instead of reusing
					// views whose parent was the removed root.
					mAdLayout1 = null;
					mRootLayout1 = null;
				}
			}
		});
	}
	/**
	 * Second-slot counterpart of destroyBannerAd.
	 */
	public void destroyBannerAd1() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println( Log.DEBUG, "EVSALIN_UNITY", "destroyBannerAd Called" );

				if( mEvsalinBanner2 != null && mAdLayout2 != null) {
					mAdLayout2.removeAllViews();
					mAdLayout2.setVisibility( View.GONE );
					mRootLayout2.removeAllViews();

					try {
						if ( mRootLayout2.getParent() != null ) {
							((ViewGroup) mRootLayout2.getParent()).removeView( mRootLayout2 );
						}
					} catch(Exception e) {

					}

					mEvsalinBanner2.destroy();
					mEvsalinBanner2 = null;

					mAdLayout2 = null;
					mRootLayout2 = null;
				}
			}
		});
	}

	public void refreshBannerAd() {
		Log.println( Log.DEBUG, "EVSALIN_UNITY", "refreshBannerAd Called" );

		// The refresh is posted through runOnUiThread, so it sees a destroy queued ahead of it.
		// It has no effect until a banner exists.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if( mEvsalinBanner1 != null ) {
					mEvsalinBanner1.startfetch();
				}
			}
		});
	}
	/**
	 * Second-slot counterpart of refreshBannerAd.
	 */
	public void refreshBannerAd1() {
		Log.println( Log.DEBUG, "EVSALIN_UNITY", "refreshBannerAd Called" );

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if( mEvsalinBanner2 != null ) {
					mEvsalinBanner2.startfetch();
				}
			}
		});
	}
	public void refreshInterstitialAd1() {
		Log.println( Log.DEBUG, "EVSALIN_UNITY", "refreshInterstitialAd Called" );

		// The interstitial refresh calls run on the caller's thread and do nothing for an
		// empty slot.
		if( mEvsalinInterstitial1 != null ) {
			mEvsalinInterstitial1.startfetch();
		}
	}
	public void refreshInterstitialAd2() {
		Log.println( Log.DEBUG, "EVSALIN_UNITY", "refreshInterstitialAd Called" );

		if( mEvsalinInterstitial2 != null ) {
			mEvsalinInterstitial2.startfetch();
		}
	}
	public void refreshInterstitialAd3() {
		Log.println( Log.DEBUG, "EVSALIN_UNITY", "refreshInterstitialAd Called" );

		if( mEvsalinInterstitial3 != null ) {
			mEvsalinInterstitial3.startfetch();
		}
	}
	public void refreshInterstitialAd4() {
		Log.println( Log.DEBUG, "EVSALIN_UNITY", "refreshInterstitialAd Called" );

		if( mEvsalinInterstitial4 != null ) {
			mEvsalinInterstitial4.startfetch();
		}
	}
	/**
	 * Each request discards the slot's previous view and builds a new one. Any callbacks still
	 * arriving from the old view no longer match the slot field, so the callback methods ignore
	 * them.
	 */
	public void requestInterstitalAd1( final String appID ) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mEvsalinInterstitial1 = null;
				mEvsalinInterstitial1 = new EvsalinView( getActivity(), appID, 2, EvsalinUnityPlugin.this);
				// The flag is cleared before fetching so that IsReadyInterstitalAd1 reports false
				// until onAdmAdReady runs for this new view.
				bIsInterstitialReady1=false;
				// A delay of 0 is set for the first fetch, while failures later reschedule with
				// RETRY_TIMEOUT.
				mEvsalinInterstitial1.setAdDelay( 0 );
				mEvsalinInterstitial1.startfetch();
			}
		});
	}
	public void requestInterstitalAd2( final String appID ) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mEvsalinInterstitial2 = null;
				mEvsalinInterstitial2 = new EvsalinView( getActivity(), appID, 2, EvsalinUnityPlugin.this);
				bIsInterstitialReady2=false;
				mEvsalinInterstitial2.setAdDelay( 0 );
				mEvsalinInterstitial2.startfetch();
			}
		});
	}
	public void requestInterstitalAd3( final String appID ) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mEvsalinInterstitial3 = null;
				mEvsalinInterstitial3 = new EvsalinView( getActivity(), appID, 2, EvsalinUnityPlugin.this);
				bIsInterstitialReady3=false;
				mEvsalinInterstitial3.setAdDelay( 0 );
				mEvsalinInterstitial3.startfetch();
			}
		});
	}
	public void requestInterstitalAd4( final String appID ) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mEvsalinInterstitial4 = null;
				mEvsalinInterstitial4 = new EvsalinView( getActivity(), appID, 2, EvsalinUnityPlugin.this);
				bIsInterstitialReady4=false;
				mEvsalinInterstitial4.setAdDelay( 0 );
				mEvsalinInterstitial4.startfetch();
			}
		});
	}
	/**
	 * Does nothing unless the ready flag is set, so a show before onAdmAdReady, or a second show
	 * of the same ad, is ignored without any callback to Unity.
	 */
	public void showInterstitalAd1() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println( Log.DEBUG, "EVSALIN_UNITY", "showInterstitalAd Called" );

				if( mEvsalinInterstitial1 != null && bIsInterstitialReady1 ) {
					// The flag is cleared before showing, so a repeated show call posted behind
					// this one finds it false.
					bIsInterstitialReady1=false;
					mEvsalinInterstitial1.showInterstitial();
				}
			}
		});
	}
	public void showInterstitalAd2() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println( Log.DEBUG, "EVSALIN_UNITY", "showInterstitalAd Called" );

				if( mEvsalinInterstitial2 != null && bIsInterstitialReady2 ) {
					bIsInterstitialReady2=false;
					mEvsalinInterstitial2.showInterstitial();
				}
			}
		});
	}
	public void showInterstitalAd3() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println( Log.DEBUG, "EVSALIN_UNITY", "showInterstitalAd Called" );

				if( mEvsalinInterstitial3 != null && bIsInterstitialReady3 ) {
					bIsInterstitialReady3=false;
					mEvsalinInterstitial3.showInterstitial();
				}
			}
		});
	}
	public void showInterstitalAd4() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.println( Log.DEBUG, "EVSALIN_UNITY", "showInterstitalAd Called" );

				if( mEvsalinInterstitial4 != null && bIsInterstitialReady4 ) {
					bIsInterstitialReady4=false;
					mEvsalinInterstitial4.showInterstitial();
				}
			}
		});
	}
	/**
	 * Reads the flag directly on the caller's thread, so a request or show that is still queued on
	 * the UI thread is not reflected yet.
	 */
	public boolean IsReadyInterstitalAd1() {
		return( bIsInterstitialReady1);
	}
	public boolean IsReadyInterstitalAd2() {
		return( bIsInterstitialReady2);
	}
	public boolean IsReadyInterstitalAd3() {
		return( bIsInterstitialReady3);
	}
	public boolean IsReadyInterstitalAd4() {
		return( bIsInterstitialReady4);
	}
// ----- Evsalin START -----
	@Override
	public void onAdmAdLoaded( EvsalinView mAdmView, boolean succeed ) {
		// A load report, whether or not it succeeded, still leaves the slot not ready; only
		// onAdmAdReady sets the flag. Unlike the other callbacks, each slot sends its own numbered
		// message name. Banner views match none of the branches, so banner events are not
		// forwarded.
		if( mAdmView == mEvsalinInterstitial1 ) {
			bIsInterstitialReady1=false;
			UnitySendMessage( "EvsalinAndroidManager", "onAdmAdLoadedInterstitial1", "" );
		} else if( mAdmView == mEvsalinInterstitial2 ) {
			bIsInterstitialReady2=false;
			UnitySendMessage( "EvsalinAndroidManager", "onAdmAdLoadedInterstitial2", "" );
		} else if( mAdmView == mEvsalinInterstitial3 ) {
			bIsInterstitialReady3=false;
			UnitySendMessage( "EvsalinAndroidManager", "onAdmAdLoadedInterstitial3", "" );
		} else if( mAdmView == mEvsalinInterstitial4 ) {
			bIsInterstitialReady4=false;
			UnitySendMessage( "EvsalinAndroidManager", "onAdmAdLoadedInterstitial4", "" );
		}
	}

	/**
	 * Once an interstitial is ready, fetching is turned off so that the loaded ad stays in place
	 * until it is shown. All four slots send the same message name, so Unity cannot tell from the
	 * message which slot became ready.
	 */
	@Override
	public void onAdmAdReady( EvsalinView mAdmView ) {

		if( mAdmView == mEvsalinInterstitial1 ) {
			mEvsalinInterstitial1.setFetchingAdsEnabled( false );
			bIsInterstitialReady1=true;
			UnitySendMessage( "EvsalinAndroidManager", "onAdmAdReadyInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial2 ) {
			mEvsalinInterstitial2.setFetchingAdsEnabled( false );
			bIsInterstitialReady2=true;
			UnitySendMessage( "EvsalinAndroidManager", "onAdmAdReadyInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial3 ) {
			mEvsalinInterstitial3.setFetchingAdsEnabled( false );
			bIsInterstitialReady3=true;
			UnitySendMessage( "EvsalinAndroidManager", "onAdmAdReadyInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial4 ) {
			mEvsalinInterstitial4.setFetchingAdsEnabled( false );
			bIsInterstitialReady4=true;
			UnitySendMessage( "EvsalinAndroidManager", "onAdmAdReadyInterstitial", "" );
		}
	}

	/**
	 * On a failed fetch, the slot is marked not ready and fetching restarts after RETRY_TIMEOUT,
	 * so a requested slot keeps retrying until an ad arrives.
	 */
	@Override
	public void onAdmErrorNoNetwork( EvsalinView mAdmView ) {
		if( mAdmView == mEvsalinInterstitial1 ) {
			bIsInterstitialReady1=false;
			mEvsalinInterstitial1.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial1.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial2 ) {
			bIsInterstitialReady2=false;
			mEvsalinInterstitial2.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial2.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial3 ) {
			bIsInterstitialReady3=false;
			mEvsalinInterstitial3.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial3.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial4 ) {
			bIsInterstitialReady4=false;
			mEvsalinInterstitial4.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial4.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		}
	}

	/**
	 * Handled exactly like onAdmErrorNoNetwork: clear the flag, reschedule with RETRY_TIMEOUT and
	 * send the same message.
	 */
	@Override
	public void onAdmException( EvsalinView mAdmView, Exception exception ) {
		if( mAdmView == mEvsalinInterstitial1 ) {
			bIsInterstitialReady1=false;
			mEvsalinInterstitial1.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial1.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial2 ) {
			bIsInterstitialReady2=false;
			mEvsalinInterstitial2.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial2.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial3 ) {
			bIsInterstitialReady3=false;
			mEvsalinInterstitial3.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial3.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial4 ) {
			bIsInterstitialReady4=false;
			mEvsalinInterstitial4.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial4.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		}
	}

	/**
	 * The status code and message are not used; the slot is rescheduled the same way as on a
	 * network error.
	 */
	@Override
	public void onAdmIllegalHttpStatusCode( EvsalinView mAdmView, int statusCode, String message ) {
		if( mAdmView == mEvsalinInterstitial1 ) {
			bIsInterstitialReady1=false;
			mEvsalinInterstitial1.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial1.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial2 ) {
			bIsInterstitialReady2=false;
			mEvsalinInterstitial2.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial2.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial3 ) {
			bIsInterstitialReady3=false;
			mEvsalinInterstitial3.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial3.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial4 ) {
			bIsInterstitialReady4=false;
			mEvsalinInterstitial4.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial4.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		}
	}

	/**
	 * Clicks are not forwarded to Unity.
	 */
	@Override
	public void onAdmAdClicked( EvsalinView mAdmView ) {

	}

	/**
	 * After an interstitial finishes, the slot immediately fetches the next one with delay 0.
	 * Unity gets the same message name that the failure callbacks send.
	 */
	@Override
	public void onAdmCompleted( EvsalinView mAdmView ) {
		if( mAdmView == mEvsalinInterstitial1 ) {
			bIsInterstitialReady1=false;
			mEvsalinInterstitial1.setAdDelay( 0 );
			mEvsalinInterstitial1.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial2 ) {
			bIsInterstitialReady2=false;
			mEvsalinInterstitial2.setAdDelay( 0 );
			mEvsalinInterstitial2.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial3 ) {
			bIsInterstitialReady3=false;
			mEvsalinInterstitial3.setAdDelay( 0 );
			mEvsalinInterstitial3.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial4 ) {
			bIsInterstitialReady4=false;
			mEvsalinInterstitial4.setAdDelay( 0 );
			mEvsalinInterstitial4.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		}
	}

	/**
	 * With no ad available, the slot retries after RETRY_TIMEOUT, like the error callbacks.
	 */
	@Override
	public void onAdmNoAd( EvsalinView mAdmView ) {
		if( mAdmView == mEvsalinInterstitial1 ) {
			bIsInterstitialReady1=false;
			mEvsalinInterstitial1.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial1.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial2 ) {
			bIsInterstitialReady2=false;
			mEvsalinInterstitial2.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial2.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial3 ) {
			bIsInterstitialReady3=false;
			mEvsalinInterstitial3.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial3.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		} else if( mAdmView == mEvsalinInterstitial4 ) {
			bIsInterstitialReady4=false;
			mEvsalinInterstitial4.setAdDelay( RETRY_TIMEOUT );
			mEvsalinInterstitial4.startfetch();
			UnitySendMessage( "EvsalinAndroidManager", "onAdmErrorNoNetworkInterstitial", "" );
		}
	}
// ----- Evsalin END -----

	private void prepLayout( int alignment ) {
		// Reuses the banner's frame after a hide or a repeated show, and creates it only on the
		// first show or after destroyBannerAd.
		if( mAdLayout1 == null ) {
			mAdLayout1 = new FrameLayout( getActivity() );
		}

		if( mRootLayout1 == null ) {
			mRootLayout1 = new RelativeLayout( getActivity() );
		}

		// The frame wraps its content, and the rules below place it inside the full-screen root.
		// For example, alignment 5 adds ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL, which gives a
		// banner centered along the bottom edge.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

		switch( alignment ) {
			case 0:
				// The single-argument addRule used in cases 1 and 6 also sets RelativeLayout.TRUE.
				lp.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
				break;
			case 1:
				lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
				lp.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
				break;
			case 2:
				lp.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
				break;
			case 3:
				lp.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
				break;
			case 4:
				lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
				break;
			case 5:
				lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
				break;
			case 6:
				lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
				lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
				break;
			// An alignment outside 0 to 6 adds no rules, and RelativeLayout then places the frame
			// at the parent's top-left.
			default:
				break;
		}
		mAdLayout1.setLayoutParams(lp);
		// A new root is built on every call and replaces the one created above, so each show gets
		// a root with no parent, ready for addContentView.
		mRootLayout1 = new RelativeLayout( getActivity() );
		mRootLayout1.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		mRootLayout1.removeAllViews();
		mRootLayout1.addView( mAdLayout1, lp );
	}
	/**
	 * Second-slot counterpart of prepLayout. It uses the same alignment codes but fills mAdLayout2
	 * and mRootLayout2.
	 */
	private void prepLayout2( int alignment ) {
		if( mAdLayout2 == null ) {
			mAdLayout2 = new FrameLayout( getActivity() );
		}

		if( mRootLayout2 == null ) {
			mRootLayout2 = new RelativeLayout( getActivity() );
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

		switch( alignment ) {
			case 0:
				lp.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
				break;
			case 1:
				lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
				lp.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
				break;
			case 2:
				lp.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
				break;
			case 3:
				lp.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
				break;
			case 4:
				lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
				break;
			case 5:
				lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
				lp.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
				break;
			case 6:
				lp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
				lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
				break;
			default:
				break;
		}
		mAdLayout2.setLayoutParams(lp);
		mRootLayout2 = new RelativeLayout( getActivity() );
		mRootLayout2.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		mRootLayout2.removeAllViews();
		mRootLayout2.addView( mAdLayout2, lp );
	}
}
