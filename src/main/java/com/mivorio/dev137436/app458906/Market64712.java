/*
 * Opens the store page named by a string resource through MarketLauncher, building the link from
 * the sub-link according to which store is active.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market64712 {
	public void runIntent(Context context) {
		Resources res = context.getApplicationContext().getResources();
		String subLink = res.getString(R.string.Market64712_sublink);
		if (MarketLauncher.isAmazonMarket()) {
	        String id = MarketLauncher.extractAppId(subLink);
	        // An empty app id gets a toast and no navigation.
	        if (id.length() > 0) {
	            MarketLauncher.openLink(context, "amzn://apps/" + id, "http://www.amazon.com/gp/mas/dl/" + id);
	        } else {
	            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
	        }
	    } else if (MarketLauncher.isOtherMarket()) {
            String uri = MarketLauncher.getMarketUri(context, subLink);
            // When the store yields no URI, nothing happens and no message is shown.
            if (uri != null && !uri.equals("")) {
                MarketLauncher.openLink(context, uri, uri);
            }
        } else {
        	MarketLauncher.openLink(context, "market://" + subLink,
                    (subLink.startsWith("details?") || subLink.startsWith("developer?")) ? "http://play.google.com/store/apps/" + subLink : "http://play.google.com/store/" + subLink);
        }
	}
}
