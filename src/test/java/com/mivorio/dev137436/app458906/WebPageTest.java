/*
 * Robolectric tests for the Custompage461391 activity's WebView. open builds and sets up the
 * activity with an intent, then keeps its shadow WebView and WebViewClient; follow and back rely
 * on these, so open must run first. The tests check the first page loaded, how links become
 * started intents or in-page loads, back-key history, and the refresh menu item's action view
 * while a page loads.
 */
package com.mivorio.dev137436.app458906;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	/**
	 * Prefix of every asset page URL; the test pages index.html and b.html resolve under it.
	 */
	static final String ASSET = "file:///android_asset/Custompage461391/";
	Custompage461391 a;
	ShadowWebView w;
	WebViewClient client;

	void open(Intent i) {
		a = Robolectric.buildActivity(Custompage461391.class, i).setup().get();
		w = shadowOf(a.webView);
		client = w.getWebViewClient();
	}

	/** Follows url; returns the intent it started (action, data, " browser"), or null. */
	String follow(String url) {
		// The client must claim every URL here. A started intent is then read back, e.g.
		// "tel:+15550100" gives ACTION_DIAL + " tel:+15550100".
		assertTrue(client.shouldOverrideUrlLoading(a.webView, url));
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getAction() + " " + i.getDataString() + (i.hasCategory(Intent.CATEGORY_BROWSABLE) ? " browser" : "");
	}

	/**
	 * Sends a full back-key press, down then up.
	 */
	void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loadsAssetPageOrNavigationPage() throws Exception {
		open(null);
		assertEquals(ASSET + "index.html", w.getLastLoadedUrl());
		// Throws if index.html is missing from the assets, so a missing asset fails the test.
		a.getAssets().open("Custompage461391/index.html").close();
		// The extra "/b.html" is expected to load ASSET + "b.html", with the leading slash
		// dropped.
		open(new Intent().putExtra("com.mivorio.dev137436.app458906.NAVIGATION_PAGE", "/b.html"));
		assertEquals(ASSET + "b.html", w.getLastLoadedUrl());
	}

	@Test
	public void userFollowsLinksGoesBackAndRefreshes() {
		open(null);
		// Fills the shadow's history by hand, so back() has an earlier entry to return to.
		w.pushEntryToHistory(ASSET + "index.html");
		assertEquals(Intent.ACTION_DIAL + " tel:+15550100", follow("tel:+15550100"));
		assertEquals(Intent.ACTION_VIEW + " http://localhost:8000/ browser", follow("http://localhost:8000/"));
		assertNull(follow(ASSET + "b.html"));
		assertEquals(ASSET + "b.html", w.getLastLoadedUrl());
		w.pushEntryToHistory(ASSET + "b.html");
		back();
		assertEquals(ASSET + "index.html", a.webView.getOriginalUrl());
		assertFalse(a.isFinishing());
		// With only one history entry left, this back finishes the activity.
		back();
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).clickMenuItem(R.id.refresh));
		assertEquals(1, w.getReloadInvocations());
		// Page start should put a view on the refresh item, and page finish should remove it.
		client.onPageStarted(a.webView, ASSET, null);
		assertNotNull(a.refreshItem.getActionView());
		client.onPageFinished(a.webView, ASSET);
		assertNull(a.refreshItem.getActionView());
	}

	@Test
	public void linksGoToTheirAppsOrStayInThePage() {
		open(null);
		for (String url : new String[] {"mailto:a@localhost", "geo:0,0", "market://details?id=x", "amzn://apps/android?p=x", "vnd.youtube:abc"})
			assertEquals(Intent.ACTION_VIEW + " " + url, follow(url));
		// With no app for them, links load in the page; tel only shows a toast
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (String url : new String[] {"mailto:a@localhost", "market://details?id=x", "http://localhost:8000/"}) {
			assertNull(follow(url));
			assertEquals(url, w.getLastLoadedUrl());
		}
		assertNull(follow("tel:1"));
		assertEquals(a.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
		// A tel link never loads, so the last loaded URL stays as before.
		assertEquals("http://localhost:8000/", w.getLastLoadedUrl());
	}
}
