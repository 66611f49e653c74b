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

	/** The other store's link to an app's page, which the app id completes (Samsung Galaxy Store). */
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
	 * The Amazon Appstore form of a Google Play sublink, which follows "amzn://apps/" and
	 * "http://www.amazon.com/gp/mas/dl/": "details?id=com.x" gives "android?p=com.x" (the app's
	 * page) and "developer?id=Name" gives "android?s=Name" (a search). Any other sublink gives "".
	 */
	public static String extractAppId(String sublink) {
		Uri uri = Uri.parse("market://" + sublink);
		String id = uri.getQueryParameter("id");
		if (id == null || id.length() == 0)
			return "";
		if ("details".equals(uri.getHost()))
			return "android?p=" + Uri.encode(id);
		if ("developer".equals(uri.getHost()))
			return "android?s=" + Uri.encode(id);
		return "";
	}

	/**
	 * The other store's link to the app a sublink names ("details?id=com.x"), or "" when the
	 * sublink names no app.
	 */
	public static String getMarketUri(Context context, String sublink) {
		Uri uri = Uri.parse("market://" + sublink);
		String id = uri.getQueryParameter("id");
		if (!"details".equals(uri.getHost()) || id == null || id.length() == 0)
			return "";
		return otherStoreLink + id;
	}

	/**
	 * Views uri; when no app handles it, views fallbackUrl instead.
	 */
	public static void openLink(Context context, String uri, String fallbackUrl) {
		try {
			context.startActivity(viewIntent(context, uri));
		} catch (ActivityNotFoundException e) {
			context.startActivity(viewIntent(context, fallbackUrl));
		}
	}

	/**
	 * Whether url is a store link that a store app handles: a market: or amzn: link, or a Google
	 * Play or Amazon Appstore web page.
	 */
	public static boolean isSpecialUrl(String url) {
		return getStoreLink(url) != null;
	}

	/**
	 * Opens a store link (see isSpecialUrl) in the store app, a web page in its app form. Returns
	 * false when url is no store link or no store app handles it.
	 */
	public static boolean tryLaunch(Context context, String url) {
		String link = getStoreLink(url);
		if (link == null)
			return false;
		try {
			context.startActivity(viewIntent(context, link));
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
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		context.startActivity(intent);
	}

	/**
	 * The store app's link for url: market: and amzn: links as they are,
	 * "https://play.google.com/store/apps/details?id=x" as "market://details?id=x" and
	 * "http://www.amazon.com/gp/mas/dl/android?p=x" as "amzn://apps/android?p=x"; null for others.
	 */
	private static String getStoreLink(String url) {
		if (url == null)
			return null;
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if ("market".equalsIgnoreCase(scheme) || "amzn".equalsIgnoreCase(scheme))
			return url;
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
			return null;
		String host = uri.getHost();
		String path = uri.getEncodedPath();
		if (host == null || path == null)
			return null;
		String query = uri.getEncodedQuery();
		String tail = (query != null ? "?" + query : "");
		host = host.toLowerCase();
		if (host.equals("play.google.com")) {
			if (path.startsWith("/store/apps/"))
				return "market://" + path.substring("/store/apps/".length()) + tail;
			if (path.startsWith("/store/"))
				return "market://" + path.substring("/store/".length()) + tail;
		} else if (host.equals("www.amazon.com") || host.equals("amazon.com")) {
			if (path.startsWith("/gp/mas/dl/"))
				return "amzn://apps/" + path.substring("/gp/mas/dl/".length()) + tail;
		}
		return null;
	}

	private static Intent viewIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
