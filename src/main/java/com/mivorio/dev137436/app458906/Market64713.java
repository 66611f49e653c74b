package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.widget.Toast;

/**
 * Handles taps on the market link 'Market64713' and opens it in the store
 * that matches the device.
 */
public class Market64713 {

	public void runIntent(Context context) {

		// Get the market link from the resources
		final String sublink = context
				.getApplicationContext()
				.getResources()
				.getString(R.string.Market64713_sublink);

		// Amazon devices are checked first, then another store, and Google Play is the fallback
		// when neither matches.
		if (MarketLauncher.isAmazonMarket()) {
			String asin = MarketLauncher.extractAppId(sublink);
			// An empty ASIN means the link could not be read for Amazon, so the user gets a short
			// toast.
			if (asin.length() > 0) {
				// Amazon app store link, with the web page as the second choice
				MarketLauncher.openLink(context, "amzn://apps/" + asin,
						"http://www.amazon.com/gp/mas/dl/" + asin);
			} else {
				Toast.makeText(context,
						R.string.unable_to_open_market_link, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (MarketLauncher.isOtherMarket()) {
			// The store builds the full link itself
			String marketUri = MarketLauncher.getMarketUri(context, sublink);
			// A null or empty link from the store opens nothing and shows no message.
			if ((marketUri != null) && !marketUri.equals("")) {
				MarketLauncher.openLink(context, marketUri,
						marketUri);
			}
		} else {
			// We need a Google market link
			// if sublink starts with: details? or developer?
			if (sublink.startsWith("details?")
					|| sublink.startsWith("developer?")) {
				// Links starting with "details?" or "developer?" need the "apps/" path on the web,
				// so "details?id=x" gives ".../store/apps/details?id=x".
				String url = "http://play.google.com/store/apps/" + sublink;
				MarketLauncher.openLink(context, "market://" + sublink, url);
			} else {
				String url = "http://play.google.com/store/" + sublink;
				MarketLauncher.openLink(context, "market://" + sublink, url);
			}
		}
	}


}
