package com.mivorio.dev137436.app458906;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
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
		assertTrue(client.shouldOverrideUrlLoading(a.webView, url));
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getAction() + " " + i.getDataString() + (i.hasCategory(Intent.CATEGORY_BROWSABLE) ? " browser" : "");
	}

	void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loadsAssetPageOrNavigationPage() throws Exception {
		open(null);
		assertEquals(ASSET + "index.html", w.getLastLoadedUrl());
		a.getAssets().open("Custompage461391/index.html").close();
		open(new Intent().putExtra("com.mivorio.dev137436.app458906.NAVIGATION_PAGE", "/b.html"));
		assertEquals(ASSET + "b.html", w.getLastLoadedUrl());
	}

	@Test
	public void userFollowsLinksGoesBackAndRefreshes() {
		open(null);
		w.pushEntryToHistory(ASSET + "index.html");
		assertEquals(Intent.ACTION_DIAL + " tel:+15550100", follow("tel:+15550100"));
		assertEquals(Intent.ACTION_VIEW + " http://localhost:8000/ browser", follow("http://localhost:8000/"));
		assertNull(follow(ASSET + "b.html"));
		assertEquals(ASSET + "b.html", w.getLastLoadedUrl());
		w.pushEntryToHistory(ASSET + "b.html");
		back();
		assertEquals(ASSET + "index.html", a.webView.getOriginalUrl());
		assertFalse(a.isFinishing());
		back();
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).clickMenuItem(R.id.refresh));
		assertEquals(1, w.getReloadInvocations());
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
		assertEquals("http://localhost:8000/", w.getLastLoadedUrl());
	}

	@Test
	public void locationAskedOnlyWhenEnabled() throws Exception {
		open(null);
		final String[] answer = new String[1];
		GeolocationPermissions.Callback cb = (o, allow, retain) -> answer[0] = o + allow;
		w.getWebChromeClient().onGeolocationPermissionsShowPrompt("o", cb);
		assertEquals("ofalse", answer[0]);
		java.lang.reflect.Field f = Custompage461391.class.getDeclaredField("geolocationEnabled");
		f.setAccessible(true);
		f.set(a, true);
		answer[0] = null;
		w.getWebChromeClient().onGeolocationPermissionsShowPrompt("o", cb);
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
		assertNull(answer[0]);
		a.onRequestPermissionsResult(1, new String[1], new int[] {0});
		assertEquals("otrue", answer[0]);
		answer[0] = null;
		a.onRequestPermissionsResult(1, new String[1], new int[] {0});
		assertNull(answer[0]);
	}

	@Test
	public void pageHandsVerticalDragToScrollingParent() {
		final int[] got = new int[1];
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication()) {
			public boolean onStartNestedScroll(android.view.View c, android.view.View t, int axes) {
				return true;
			}
			public void onNestedPreScroll(android.view.View t, int dx, int dy, int[] consumed) {
				got[0] += dy;
				consumed[1] = dy;
			}
		};
		NestedScrollWebView v = new NestedScrollWebView(parent.getContext());
		parent.addView(v);
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 70, 0));
		assertEquals(30, got[0]);
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 60, 0));
		assertEquals(40, got[0]);
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 60, 0));
		assertFalse(v.hasNestedScrollingParent());
	}
}
