/*
 * Robolectric tests of AdManager's counting, adapter lookup and init, the application's foreground
 * and popup flags, the ad hooks in HistoryActivity's lifecycle, the delayed rate prompt, and
 * MarketHelper's channels and store links. Ads come from Fake adapters supplied through
 * AdManager's provider, and tearDown resets the static singletons after each test.
 */
package com.lordavia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import com.lordavia.ad.*;
import com.lordavia.ad.adapter.*;
import com.lordavia.ad.strategy.*;
import com.lordavia.core.config.ChannelConfig;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.gifemoji.TestSupport;
import com.lordavia.gifemoji.ui.activitys.HistoryActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: AdManager, MarketHelper, AdApplication, BaseAdActivity (via HistoryActivity), RateHelper. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
	private final AdApplication app = (AdApplication) RuntimeEnvironment.getApplication();
	private final AdManager m = AdManager.getInstance();

	@After
	public void tearDown() { TestSupport.resetStatics(); }

	/**
	 * Records each requested interstitial unit and the init arguments. loads decides whether the
	 * next ad created becomes ready, and last holds the newest ad.
	 */
	private static class Fake extends AdSdkAdapter {
		final List<String> units = new ArrayList<>();
		String[] initArgs;
		boolean loads = true;
		InterstitialAdapter last;

		public void init(Context ctx, String... args) { initArgs = args; }

		public InterstitialAdapter createInterstitialAd(Activity a, String unitId) {
			units.add(unitId);
			return last = new InterstitialAdapter(a, unitId) {
				public void loadAd() { ready = loads; }
			};
		}
	}

	public static class Host extends Activity implements AdHostPage {
		int shown;

		public void onInterstitialShown() { shown++; }

		public void resetShowCount() {}
	}

	/** Registers a Fake per source the way the app does; "bad" fails. */
	private static Map<String, Fake> register(String sources) {
		final Map<String, Fake> fakes = new HashMap<>();
		AdManager.getInstance().setProvider(new AdManager.AdProvider() {
			public AdSdkAdapter getAdapter(String s) {
				// Throws for "bad" so that a test can check that init skips a source whose adapter
				// fails.
				if (s.equals("bad")) throw new IllegalStateException();
				fakes.put(s, new Fake());
				return fakes.get(s);
			}

			public AppConfig getAppConfig(String s) {
				AppConfig c = new AppConfig();
				c.setAppId(s + "-id");
				// Each source gets app id "<source>-id" and interstitial unit "<source>-unit".
				c.putValue("interstitial", s + "-unit");
				return c;
			}
		});
		AdManager.getInstance().init(RuntimeEnvironment.getApplication(), sources);
		return fakes;
	}

	@Test
	public void shouldShowAdCountsOnlyWhileEnabledWithFrequency() {
		m.setEnabled(false);
		assertFalse(m.shouldShowAd(null));
		m.setEnabled(true);
		// Nine calls return false and the tenth returns true, so with the frequency untouched an
		// ad is due on every tenth request; frequency 0 turns this off.
		for (int i = 1; i < 10; i++) assertFalse(m.shouldShowAd(null));
		assertTrue(m.shouldShowAd(null));
		m.setFrequency(0);
		assertFalse(m.shouldShowAd(null));
	}

	@Test
	public void displayInterstitialResetsCountWaitsWhileLoadingAndTellsHost() {
		Fake f = register("admob").get("admob");
		f.loads = false;
		Host host = Robolectric.buildActivity(Host.class).get();
		// Ten requests reach the due point. The first display resets the count, as the false
		// result below shows. The second display, while the ad is still not ready, requests no new
		// unit.
		for (int i = 0; i < 10; i++) m.shouldShowAd(host);
		m.displayInterstitial(host, null, null);
		assertFalse(m.shouldShowAd(host));
		m.displayInterstitial(host, null, null);
		assertEquals(asList("admob-unit"), f.units);
		assertEquals(1, host.shown);
		InterstitialAdapter first = f.last;
		f.loads = true;
		// Showing the first ad uses it up, so the next display creates a fresh ad and the host's
		// count reaches 2.
		first.show(null);
		m.displayInterstitial(host, null, null);
		assertEquals(2, host.shown);
		assertNotSame(first, f.last);
		assertFalse(first.isReady());
	}

	@Test
	public void lookupsAliasQqAndGdtAndFallBack() {
		Map<String, Fake> f = register("qq,admob,gdt");
		// With "qq,admob,gdt", a null source gives gdt's Fake and an unknown name gives qq's.
		// Without a gdt source, "gdt" falls back to qq's adapter.
		assertSame(f.get("gdt"), m.getAdapter(null));
		assertSame(f.get("qq"), m.getAdapter("other"));
		assertSame(f.get("admob"), m.getAdapter("admob"));
		f = register("admob,qq");
		assertSame(f.get("qq"), m.getAdapter("gdt"));
		AppConfig qq = new AppConfig();
		m.putAppConfig("gdt", new AppConfig());
		m.putAppConfig("qq", qq);
		// "gdt" also yields qq's config even though gdt has its own entry. An empty name gives
		// admob's config, and unknown names share one config that has no app id.
		assertSame(qq, m.getAppConfig("gdt"));
		assertEquals("admob-id", m.getAppConfig("").getAppId());
		assertSame(m.getAppConfig("x"), m.getAppConfig("y"));
		assertNull(m.getAppConfig("x").getAppId());
		m.setEnabled(false);
		assertNull(m.getAdapter("admob"));
	}

	@Test
	public void hiddenPlacementGivesThePlaceholder() {
		register("admob");
		// Before any AdsConfig is set the result is not an InterstitialAd; after a config whose
		// interstitial placement has AdStrategy(false) is set, it is.
		assertFalse(m.createInterstitialAd(null, "u") instanceof InterstitialAd);
		m.setAdsConfig(new AdsConfig("admob", "admob",
				asList(new AdPlacement("interstitial", new AdStrategy(false)))));
		assertTrue(m.createInterstitialAd(null, "u") instanceof InterstitialAd);
	}

	@Test
	public void initLoadsAdaptersRefetchesExpiredSkipsFailingAndSavesId() {
		// A config stored for qq before init takes the place of the provider's, so qq's init
		// receives "kept". "bad" throws, yet init goes on, and each init gets the app id followed
		// by two nulls.
		AppConfig kept = new AppConfig();
		kept.setAppId("kept");
		kept.putValue("banner", "b");
		m.putAppConfig("qq", kept);
		m.setConfigId("cfg7");
		Map<String, Fake> f = register("admob,bad,qq");
		assertArrayEquals(new String[]{"admob-id", null, null}, f.get("admob").initArgs);
		assertArrayEquals(new String[]{"kept", null, null}, f.get("qq").initArgs);
		assertEquals("cfg7", app.getSharedPreferences("ad_config", 0).getString("config_id", null));
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> c) {
		return Robolectric.buildActivity(c).setup();
	}

	private static void restart(ActivityController<?> a) { a.pause().stop().restart(); }

	private static void idle(long ms) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	@Test
	public void startedCountMarksForegroundAndResetKeepsSplashState() {
		ActivityController<?> a = open(Activity.class);
		// The first started activity sets pending splash. After that flag is cleared, restarting a
		// while b is still started leaves it clear, but restarting b once both have stopped sets
		// it again. resetAdState keeps it.
		assertTrue(app.isPendingSplash());
		app.clearPendingSplash();
		ActivityController<?> b = open(Activity.class);
		restart(a);
		assertFalse(app.isPendingSplash());
		a.pause().stop();
		restart(b);
		assertTrue(app.isPendingSplash());
		app.consumePopupRequest();
		app.requestPopup();
		app.setInterstitialEnabled(false);
		app.resetAdState();
		assertFalse(app.isPopupRequested() || app.isPopupSkipped() || app.isInterstitialEnabled());
		assertTrue(app.isPendingSplash());
	}

	@Test
	public void configLoadBroadcastsOnlyWhenNotRemote() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		int before = sent.size();
		AdsConfig config = new AdsConfig("qq", "qq", null);
		// A remote load stores the config with no broadcast; a non-remote load also sends one
		// broadcast.
		app.onConfigurationLoaded(config, true);
		assertSame(config, m.getAdsConfig());
		assertEquals(before, sent.size());
		app.onConfigurationLoaded(config, false);
		assertEquals("com.lordavia.ad.action.configuration.load", sent.get(before).getAction());
	}

	@Test
	public void interstitialOnStartFollowsFrequency() {
		List<String> units = register("admob").get("admob").units;
		// With frequency 2, the third start, b's restart, requests the first interstitial. After
		// interstitials are turned off, further restarts request none.
		m.setFrequency(2);
		open(HistoryActivity.class);
		ActivityController<?> b = open(HistoryActivity.class);
		assertEquals(0, units.size());
		restart(b);
		assertEquals(1, units.size());
		app.setInterstitialEnabled(false);
		restart(b);
		restart(b);
		assertEquals(1, units.size());
	}

	@Test
	public void splashOnResumeShowsEverySecondCall() {
		List<String> units = register("admob").get("admob").units;
		HistoryActivity a = open(HistoryActivity.class).get();
		// Unit counts taken before and after each call read 0, 1, 1, 2: the splash ad shows on the
		// first call and every second call after it. After resetShowCount the next call shows
		// again, giving "01123".
		String seen = "" + units.size();
		for (int i = 0; i < 3; i++) {
			a.showSplashOnResume(app);
			seen += units.size();
		}
		a.resetShowCount();
		a.showSplashOnResume(app);
		assertEquals("01123", seen + units.size());
	}

	@Test
	public void ratePromptComesDelayedInForegroundWhenDueUnlessStopped() {
		// Two launches leave the prompt not yet due, so there is no dialog 2000 ms after a
		// restarts.
		RateHelper.onAppLaunch(app);
		RateHelper.onAppLaunch(app);
		ActivityController<?> a = open(HistoryActivity.class);
		restart(a);
		idle(2000);
		assertNull(ShadowDialog.getLatestDialog());
		// After a third launch, starting b and stopping a still shows nothing. Restarting a brings
		// the dialog exactly 1500 ms later, with none at 1499 ms, and a further restart raises no
		// second dialog.
		RateHelper.onAppLaunch(app);
		ActivityController<?> b = open(HistoryActivity.class);
		a.pause().stop();
		idle(2000);
		assertNull(ShadowDialog.getLatestDialog());
		b.pause().stop();
		a.restart();
		idle(1499);
		assertNull(ShadowDialog.getLatestDialog());
		idle(1);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		restart(a);
		idle(2000);
		assertSame(d, ShadowDialog.getLatestDialog());
		// The positive button opens this app's market details page and makes rating unavailable.
		// Even after TestSupport.resetStatics, a restart raises no new dialog.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(RateHelper.isRateAvailable(app));
		assertEquals("market://details?id=" + app.getPackageName(),
				shadowOf(a.get()).getNextStartedActivity().getDataString());
		TestSupport.resetStatics();
		restart(a);
		idle(2000);
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void detectChannelSetsStoreRegionChannelAndFreeFlag() {
		// Each case feeds a channel name to detectChannel and compares storeType, region, channel
		// and the free flag, read from private fields by reflection. A "_free" suffix sets the
		// flag, and null gives "other".
		MarketHelper mh = new MarketHelper();
		String[][] cases = {{"google_intl_free", "8 oversea googleplay true"},
				{"google_xiao_mi", "1 oversea googleplay false"}, {"oppo_intl", "3 oversea oppo false"},
				{"huawei_gtd", "11 china huawei false"},
				{"samsung_cn", "9 china samsung false"}, {"store_cn", "99 china samsung false"},
				{"web_free", "6 other other true"}, {null, "6 other other false"}};
		for (String[] c : cases) {
			mh.detectChannel(c[0]);
			ChannelConfig cc = ReflectionHelpers.getField(mh, "channelConfig");
			assertEquals(c[1], ReflectionHelpers.getField(mh, "storeType") + " " + cc.getRegion() + " "
					+ cc.getChannel() + " " + mh.isFreeVersion());
		}
	}

	@Test
	public void targetChannelOverridesStoreType() {
		// The target string decides the channel checks whatever store is passed, and the instance
		// fetched once reflects the second init.
		MarketHelper.initChannelWithTarget("samsung", "tt_gdt");
		MarketHelper mh = MarketHelper.getInstance();
		assertFalse(mh.isFacebook());
		assertTrue(mh.isTencentChannel() && mh.isFullScreenSplash());
		MarketHelper.initChannelWithTarget("vivo", "oppo_facebook");
		assertTrue(mh.isFacebook() && mh.isOppoChannel());
	}

	@Test
	public void storeLinksPinTheStoreAppOnlyWhenItHandlesThem() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		MarketHelper mh = MarketHelper.getInstance();
		mh.launchStore(a, "p");
		MarketHelper.initChannel("google_free");
		// While only "other" resolves the links, the details and publisher pages open as web URLs.
		// Once the store package resolves them, the market links are pinned to that package, and
		// xiao_mi uses its own store page.
		for (String pkg : new String[]{"other", "com.android.vending"}) {
			for (String url : new String[]{"market://details?id=p", "market://search?q=pub:p"}) {
				ResolveInfo info = new ResolveInfo();
				info.activityInfo = new ActivityInfo();
				info.activityInfo.packageName = pkg;
				shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
			}
			mh.launchStore(a, "p");
			mh.openPublisherPage(a, "p");
		}
		MarketHelper.initChannel("xiao_mi");
		mh.launchStore(a, "p");
		String opened = "";
		// Each popped intent is prepended, so the expected string lists every launch, each
		// followed by a space, from the first, pre-init launch to the last.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) opened = i.toUri(0) + " " + opened;
		assertEquals("market://details?id=p https://play.google.com/store/apps/details?id=p"
				+ " http://play.google.com/store/search?q=pub:p market://details?id=p#Intent;package=com.android.vending;end"
				+ " market://search?q=pub:p#Intent;package=com.android.vending;end http://app.mi.com/details?id=p ", opened);
	}
}
