/*
 * Drives EvsalinUnityPlugin under Robolectric against the stub ad view and Unity player, and
 * checks its behaviour through what those stubs write to the log. Ad requests are counted from the
 * "EvsalinView" tag and messages to Unity are read from the "Unity" tag. Banners are found by
 * walking the activity's content views, and private fields are read or reset by reflection.
 * Delayed retries are timed on the paused main looper's clock. Each test starts from a new
 * activity and a new plug-in instance.
 */
package com.evsalin.sdk.lib.and.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evsalin.sdk.lib.and.EvsalinView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class EvsalinUnityPluginTest {
	/**
	 * Each is a logged Unity message in the form object.method(message).
	 */
	private static final String LOADED1 = "EvsalinAndroidManager.onAdmAdLoadedInterstitial1()";
	private static final String READY = "EvsalinAndroidManager.onAdmAdReadyInterstitial()";
	private static final String ERROR = "EvsalinAndroidManager.onAdmErrorNoNetworkInterstitial()";

	private Activity mActivity;
	private EvsalinUnityPlugin mPlugin;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity( Activity.class ).setup().get();
		// Assigned before instance() runs, so the plug-in sees the activity that the host would
		// have set.
		UnityPlayer.currentActivity = mActivity;
		freshPlugin();
	}

	/** instance() keeps a static that outlives a test: drop it, as a new app process would. */
	private void freshPlugin() throws Exception {
		Field instance = EvsalinUnityPlugin.class.getDeclaredField( "mInstance" );
		instance.setAccessible( true );
		// A null receiver is allowed because the field is static.
		instance.set( null, null );
		mPlugin = EvsalinUnityPlugin.instance();
	}

	private static void idle() {
		// Runs only the main-looper tasks already due, so zero-delay fetches run but delayed
		// retries stay queued.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static void wait( int seconds ) {
		// Advances the looper's clock, running each task that falls due within the span.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( seconds ) );
	}

	/** The ad requests that the SDK's views have made, for the given app ID. */
	private static int requests( String appID ) {
		int count = 0;
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "EvsalinView" ) ) {
			// The trailing comma keeps one ID from matching a longer one: requests("on") does not
			// count "app one, partner …".
			if( item.msg.contains( "app " + appID + "," ) ) {
				count++;
			}
		}
		return count;
	}

	private static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Unity" ) ) {
			messages.add( item.msg );
		}
		return messages;
	}

	/** The banners in an activity's content, in the order they were added: root, ad layout, banner. */
	private static List<View> banners( Activity activity ) {
		ViewGroup content = activity.findViewById( android.R.id.content );
		List<View> banners = new ArrayList<>();
		for( int i = 0; i < content.getChildCount(); i++ ) {
			// A cast fails if any child of the content, or that child's first child, is not a
			// ViewGroup.
			banners.add( ( (ViewGroup) ( (ViewGroup) content.getChildAt( i ) ).getChildAt( 0 ) ).getChildAt( 0 ) );
		}
		return banners;
	}

	private static int[] rules( View banner ) {
		// The alignment sits on the ad layout's RelativeLayout params, so the rules come from the
		// banner's parent; each index is a verb holding TRUE or 0.
		return ( (RelativeLayout.LayoutParams) ( (View) banner.getParent() ).getLayoutParams() ).getRules();
	}

	/** Runs the calls on a thread of their own, as Unity's C# side makes them, then the UI thread's queue. */
	private static void fromUnityThread( Runnable calls ) throws Exception {
		Thread unity = new Thread( calls );
		unity.start();
		// join waits for every call to be made, and only then does idle() run what those calls
		// posted to the UI thread.
		unity.join();
		idle();
	}

	private EvsalinView interstitial1() throws Exception {
		Field view = EvsalinUnityPlugin.class.getDeclaredField( "mEvsalinInterstitial1" );
		view.setAccessible( true );
		return (EvsalinView) view.get( mPlugin );
	}

	@Test
	public void partnerIdGoesWithEachAdRequest() {
		mPlugin.setPartnerID( "partner-9" );
		mPlugin.showBannerAd( "app", 0 );
		idle();
		// A zero delay lets this one idle() run the fetch, whose log line carries the partner ID.
		assertEquals( "ad request: app app, partner partner-9, banner", ShadowLog.getLogsForTag( "EvsalinView" ).get( 0 ).msg );
	}

	@Test
	public void bannerIsPlacedAtEachAlignment() {
		int top = RelativeLayout.ALIGN_PARENT_TOP, bottom = RelativeLayout.ALIGN_PARENT_BOTTOM;
		int left = RelativeLayout.ALIGN_PARENT_LEFT, right = RelativeLayout.ALIGN_PARENT_RIGHT;
		int centerH = RelativeLayout.CENTER_HORIZONTAL, centerV = RelativeLayout.CENTER_VERTICAL;
		int[][] expected = { { top, left }, { top, centerH }, { top, right }, { centerH, centerV },
				{ bottom, left }, { bottom, centerH }, { bottom, right }, {} };
		for( int alignment = 0; alignment < expected.length; alignment++ ) {
			// The last row passes 42, an alignment outside 0 to 6, and expects no rules at all.
			mPlugin.showBannerAd( "app", alignment == 7 ? 42 : alignment );
			List<View> banners = banners( mActivity );
			assertEquals( 1, banners.size() );
			// Builds the expected rules at the array's real length, so they compare index by
			// index; Arrays.toString gives a readable difference on failure.
			int[] want = new int[ rules( banners.get( 0 ) ).length ];
			for( int verb : expected[ alignment ] ) {
				want[ verb ] = RelativeLayout.TRUE;
			}
			assertEquals( "alignment " + alignment, Arrays.toString( want ), Arrays.toString( rules( banners.get( 0 ) ) ) );
			// Destroying after each pass keeps exactly one banner in the content for the next
			// alignment.
			mPlugin.destroyBannerAd();
		}
	}

	@Test
	public void secondShowReshowsTheSameBanner() {
		mPlugin.showBannerAd( "app", 0 );
		View banner = banners( mActivity ).get( 0 );
		mPlugin.hideBannerAd( true );
		// A different app ID and alignment are both ignored: the earlier banner stays at top left.
		mPlugin.showBannerAd( "other", 6 );
		assertEquals( Arrays.asList( banner ), banners( mActivity ) );
		assertEquals( View.VISIBLE, banner.getVisibility() );
		assertEquals( RelativeLayout.TRUE, rules( banner )[ RelativeLayout.ALIGN_PARENT_TOP ] );
	}

	@Test
	public void hideTogglesBannerAndLayoutsAndFetching() throws Exception {
		// Hiding before any show must not build a banner.
		mPlugin.hideBannerAd( true );
		assertTrue( banners( mActivity ).isEmpty() );

		mPlugin.showBannerAd( "app", 0 );
		View banner = banners( mActivity ).get( 0 );
		View adLayout = (View) banner.getParent();
		View root = (View) adLayout.getParent();
		mPlugin.hideBannerAd( true );
		// Had the hide not cancelled the fetch posted by show, this idle would run it and log a
		// request.
		idle();
		for( View view : Arrays.asList( banner, adLayout, root ) ) {
			assertEquals( View.GONE, view.getVisibility() );
		}
		assertEquals( "a hidden banner's fetch is cancelled", 0, requests( "app" ) );

		mPlugin.hideBannerAd( false );
		for( View view : Arrays.asList( banner, adLayout, root ) ) {
			assertEquals( View.VISIBLE, view.getVisibility() );
		}

		// A hide queued behind a destroy finds no banner left.
		fromUnityThread( () -> { mPlugin.destroyBannerAd(); mPlugin.hideBannerAd( true ); } );
		assertTrue( banners( mActivity ).isEmpty() );
	}

	@Test
	public void refreshBannerFetchesAgain() {
		// Refreshing before any show must not fetch, so the count after show is 1, not 2.
		mPlugin.refreshBannerAd();
		mPlugin.showBannerAd( "app", 0 );
		idle();
		assertEquals( 1, requests( "app" ) );
		mPlugin.refreshBannerAd();
		idle();
		assertEquals( 2, requests( "app" ) );
	}

	@Test
	public void destroyedBannerLeavesAndIsBuiltAnew() {
		mPlugin.showBannerAd( "app", 0 );
		View banner = banners( mActivity ).get( 0 );
		mPlugin.destroyBannerAd();
		assertTrue( banners( mActivity ).isEmpty() );
		assertNull( banner.getParent() );
		mPlugin.showBannerAd( "app", 0 );
		assertNotSame( banner, banners( mActivity ).get( 0 ) );
	}

	@Test
	public void secondBannerSlotKeepsItsOwnBanner() throws Exception {
		mPlugin.showBannerAd( "one", 0 );
		mPlugin.showBannerAd1( "two", 6 );
		idle();
		View one = banners( mActivity ).get( 0 );
		View two = banners( mActivity ).get( 1 );
		assertEquals( RelativeLayout.TRUE, rules( two )[ RelativeLayout.ALIGN_PARENT_BOTTOM ] );

		// Hiding the second slot leaves the first slot's banner visible.
		mPlugin.hideBannerAd1( true );
		assertEquals( View.GONE, two.getVisibility() );
		assertEquals( View.VISIBLE, one.getVisibility() );

		mPlugin.refreshBannerAd1();
		idle();
		assertEquals( 1, requests( "one" ) );
		// Only the second slot fetches again, and it does so even while hidden: "two" goes from 1
		// to 2 requests while "one" stays at 1.
		assertEquals( 2, requests( "two" ) );

		fromUnityThread( () -> { mPlugin.destroyBannerAd1(); mPlugin.hideBannerAd1( false ); } );
		assertEquals( Arrays.asList( one ), banners( mActivity ) );
	}

	@Test
	public void requestedInterstitialBecomesReady() {
		mPlugin.requestInterstitalAd1( "app" );
		// Readiness comes from the fetch, so it stays false until the looper runs it.
		assertFalse( mPlugin.IsReadyInterstitalAd1() );
		idle();
		assertTrue( mPlugin.IsReadyInterstitalAd1() );
		assertEquals( Arrays.asList( LOADED1, READY ), unityMessages() );
	}

	@Test
	public void eachInterstitialSlotReadiesItselfAlone() throws Exception {
		for( int slot = 1; slot <= 4; slot++ ) {
			// A new plug-in each pass stops earlier slots' readiness carrying over; clearing the
			// log makes get(0) this slot's own message.
			freshPlugin();
			ShadowLog.clear();
			EvsalinUnityPlugin.class.getMethod( "requestInterstitalAd" + slot, String.class ).invoke( mPlugin, "app" );
			idle();
			boolean[] ready = { mPlugin.IsReadyInterstitalAd1(), mPlugin.IsReadyInterstitalAd2(),
					mPlugin.IsReadyInterstitalAd3(), mPlugin.IsReadyInterstitalAd4() };
			for( int other = 1; other <= 4; other++ ) {
				assertEquals( "slot " + other + " after a request for slot " + slot, other == slot, ready[ other - 1 ] );
			}
			assertEquals( "EvsalinAndroidManager.onAdmAdLoadedInterstitial" + slot + "()", unityMessages().get( 0 ) );
		}
	}

	@Test
	public void interstitialShowsOnlyWhenReadyAndRefillsWhenClosed() {
		mPlugin.requestInterstitalAd1( "app" );
		mPlugin.showInterstitalAd1();
		// The fetch has not run yet, so showing is refused and no dialog exists.
		assertNull( ShadowDialog.getLatestDialog() );

		idle();
		mPlugin.showInterstitalAd1();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		// Showing uses up the loaded ad.
		assertFalse( mPlugin.IsReadyInterstitalAd1() );

		ShadowLog.clear();
		// Back dismisses the dialog; the stub's dismiss listener reports onAdmCompleted, which
		// makes the plug-in fetch at once.
		dialog.onBackPressed();
		assertFalse( dialog.isShowing() );
		idle();
		assertEquals( Arrays.asList( ERROR, LOADED1, READY ), unityMessages() );
		assertEquals( "the slot fetches again with no delay", 1, requests( "app" ) );
		assertTrue( mPlugin.IsReadyInterstitalAd1() );
	}

	@Test
	public void refreshInterstitialFetchesAgain() {
		mPlugin.refreshInterstitialAd1();
		mPlugin.requestInterstitalAd1( "app" );
		idle();
		assertEquals( 1, requests( "app" ) );
		mPlugin.refreshInterstitialAd1();
		idle();
		assertEquals( 2, requests( "app" ) );
	}

	@Test
	public void noNetworkRetriesAfterTheTimeout() {
		// With no active network the stub's fetch logs its request and then reports
		// onAdmErrorNoNetwork.
		shadowOf( (ConnectivityManager) mActivity.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
		mPlugin.requestInterstitalAd1( "app" );
		idle();
		assertFalse( mPlugin.IsReadyInterstitalAd1() );
		assertEquals( Arrays.asList( ERROR ), unityMessages() );
		wait( 9 );
		// Only the first request so far: the retry waits longer than 9 seconds and no longer than
		// 10.
		assertEquals( 1, requests( "app" ) );
		wait( 1 );
		assertEquals( 2, requests( "app" ) );
	}

	@Test
	public void failuresClearReadinessAndRetryAfterTheTimeout() throws Exception {
		// The three failure callbacks are each called directly on the slot's current view.
		List<Consumer<EvsalinView>> failures = Arrays.asList(
				view -> mPlugin.onAdmException( view, new RuntimeException( "broken" ) ),
				view -> mPlugin.onAdmIllegalHttpStatusCode( view, 500, "server error" ),
				view -> mPlugin.onAdmNoAd( view ) );
		mPlugin.requestInterstitalAd1( "app" );
		idle();
		for( Consumer<EvsalinView> failure : failures ) {
			ShadowLog.clear();
			failure.accept( interstitial1() );
			assertFalse( mPlugin.IsReadyInterstitalAd1() );
			assertEquals( Arrays.asList( ERROR ), unityMessages() );
			wait( 9 );
			// The log was cleared, so 0 means the retry has not fired within 9 seconds.
			assertEquals( 0, requests( "app" ) );
			wait( 1 );
			assertEquals( 1, requests( "app" ) );
			// The network is up, so the retry succeeds and the slot is ready again.
			assertTrue( mPlugin.IsReadyInterstitalAd1() );
		}
	}

	@Test
	public void callbacksFromAReplacedViewAreIgnored() throws Exception {
		mPlugin.requestInterstitalAd1( "app" );
		idle();
		// Holds the view from the first request, before the second request takes the slot.
		EvsalinView replaced = interstitial1();
		mPlugin.requestInterstitalAd1( "app" );
		idle();
		ShadowLog.clear();
		mPlugin.onAdmNoAd( replaced );
		wait( 10 );
		// A failure reported for the older view leaves the slot ready, sends Unity nothing and
		// schedules no retry within the timeout.
		assertTrue( mPlugin.IsReadyInterstitalAd1() );
		assertTrue( unityMessages().isEmpty() );
		assertEquals( 0, requests( "app" ) );
	}

	@Test
	public void directActivityTakesTheViewsAndMessagesAreOnlyLogged() {
		Activity direct = Robolectric.buildActivity( Activity.class ).setup().get();
		// Set directly, this activity is used in place of UnityPlayer.currentActivity.
		mPlugin.mActivity = direct;
		mPlugin.showBannerAd( "app", 0 );
		mPlugin.requestInterstitalAd1( "app" );
		idle();
		assertEquals( 1, banners( direct ).size() );
		assertTrue( banners( mActivity ).isEmpty() );
		assertTrue( mPlugin.IsReadyInterstitalAd1() );
		// Nothing reaches the "Unity" tag, though the interstitial still becomes ready.
		assertTrue( unityMessages().isEmpty() );
	}
}
