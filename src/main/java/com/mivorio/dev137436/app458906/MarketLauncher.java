package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store links in the store the app is built for, and web links in a browser.
 * Store sublinks are in Google Play form, for example "details?id=com.example.app".
 */
public final class MarketLauncher {

	/** The stores a build can be made for. */
	public enum Store {
		GOOGLE_PLAY, AMAZON, OTHER
	}

	/** The store this build is for. */
	public static Store store = Store.GOOGLE_PLAY;

	/** The other store's link to an app's page, which the app id completes. */
	public static String otherStoreLink = "samsungapps://ProductDetail/";

	private MarketLauncher() {
	}

	public static boolean isAmazonMarket() {
		return store == Store.AMAZON;
	}

	public static boolean isOtherMarket() {
		return store == Store.OTHER;
	}

	/**
	 * The Amazon Appstore link to the app a sublink names ("details?id=com.x"), to follow
	 * "amzn://apps/" or "http://www.amazon.com/gp/mas/dl/": "android?p=com.x"; "" when it names
	 * no app.
	 */
	public static String extractAppId(String sublink) {
		String id = appId(sublink);
		return id != null ? "android?p=" + id : "";
	}

	/**
	 * The other store's link to the app a sublink names, or "" when it names no app.
	 */
	public static String getMarketUri(Context context, String sublink) {
		String id = appId(sublink);
		return id != null ? otherStoreLink + id : "";
	}

	/**
	 * Views uri; when no app handles it, views fallbackUrl instead.
	 */
	public static void openLink(Context context, String uri, String fallbackUrl) {
		try {
			context.startActivity(viewIntent(context, uri));
		} catch (ActivityNotFoundException e) {
			// When fallbackUrl has no handler either, ActivityNotFoundException reaches the
			// caller.
			context.startActivity(viewIntent(context, fallbackUrl));
		}
	}

	/**
	 * Whether url is a store app's link (market: or amzn:).
	 */
	public static boolean isSpecialUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		// A url without a scheme gives a null scheme, and so false.
		return "market".equalsIgnoreCase(scheme) || "amzn".equalsIgnoreCase(scheme);
	}

	/**
	 * Views url in its app; false when no app handles it.
	 */
	public static boolean tryLaunch(Context context, String url) {
		try {
			context.startActivity(viewIntent(context, url));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Views url in a browser. Throws ActivityNotFoundException when there is none.
	 */
	public static void openInBrowser(Context context, String url) {
		Intent intent = viewIntent(context, url);
		// Only activities that declare the BROWSABLE category can take the intent.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		context.startActivity(intent);
	}

	/** The app id of a "details?id=x" sublink, or null. */
	private static String appId(String sublink) {
		Uri uri = Uri.parse("market://" + sublink);
		String id = uri.getQueryParameter("id");
		// Any other host, or a missing or empty id, gives null.
		return "details".equals(uri.getHost()) && id != null && id.length() > 0 ? id : null;
	}

	private static Intent viewIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
