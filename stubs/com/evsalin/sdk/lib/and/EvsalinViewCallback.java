// Stand-in for the ad SDK's callback interface, which no registry serves: the eight callbacks that
// EvsalinUnityPlugin overrides.
package com.evsalin.sdk.lib.and;

public interface EvsalinViewCallback {
	void onAdmAdLoaded( EvsalinView mAdmView, boolean succeed );

	void onAdmAdReady( EvsalinView mAdmView );

	void onAdmErrorNoNetwork( EvsalinView mAdmView );

	void onAdmException( EvsalinView mAdmView, Exception exception );

	void onAdmIllegalHttpStatusCode( EvsalinView mAdmView, int statusCode, String message );

	void onAdmAdClicked( EvsalinView mAdmView );

	void onAdmCompleted( EvsalinView mAdmView );

	void onAdmNoAd( EvsalinView mAdmView );
}
