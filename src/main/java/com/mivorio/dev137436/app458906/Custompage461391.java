/*
 * An activity that shows one web page and decides where each link should go. It loads a bundled
 * asset named by an intent extra, or restores saved state, or loads a URL from a string resource.
 * PageViewClient sends links that have their own handler to MarketLauncher and tel, mailto, geo,
 * market and vnd.youtube links to intents, and opens other non-asset links outside the view while
 * openExternally is true. PageChromeClient keeps a pending geolocation prompt in geoCallback and
 * geoOrigin until onRequestPermissionsResult answers it under request code 1. Page start and
 * finish toggle the loading flag and the refresh item's progress wheel, and lifecycle methods
 * pause or resume the web view and cookie syncing.
 */
package com.mivorio.dev137436.app458906;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage461391 extends MivorioActivity {
	
	// Shared across all page instances
	private static MivorioActivity.ParentChecker reachability = new MivorioActivity.ParentChecker();
	
	WebView webView;
	MenuItem refreshItem;
	
	/**
	 * A value of -1 means the theme is not resolved yet, and onCreate fills it in only once per
	 * instance.
	 */
	int themeResId = -1;
	
	private int selectedIndex = -1;
	
	/**
	 * When true, links that no scheme handler took and that are not bundled assets go to
	 * MarketLauncher.openInBrowser instead of this view.
	 */
	private boolean openExternally = true;
	private boolean loading = false;
	/**
	 * Gates both the web view's geolocation setting in onCreate and the prompt answer, and when
	 * false every page request for location is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch drives built-in zoom, zoom support, overview mode and wide viewport together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	
	/**
	 * Holds a geolocation prompt that is waiting for the runtime permission, until
	 * onRequestPermissionsResult answers and clears it together with geoOrigin.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	private class PageViewClient extends WebViewClient { 
		/**
		 * Last URL this client loaded or handed off, used in place of about:blank in the in-view
		 * branch, and it starts empty.
		 */
		String lastUrl = "";
		
        @Override    
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
        	boolean result = false;
        	boolean loadUrl = true;
	    	// A null or empty URL skips every scheme check and goes straight to the loading
	    	// branch.
	    	if (url != null && !url.equals("")) {
	    		Uri uri = Uri.parse(url);  
	    		String scheme = null;
	    		if (uri != null)
	    			scheme = uri.getScheme();
	    		
	    		//Let links that have their own handler be launched by it
	    		if (MarketLauncher.isSpecialUrl(url)) {
	    			// The link is consumed only when tryLaunch reports success, and otherwise it
	    			// continues through the scheme checks.
	    			if (MarketLauncher.tryLaunch(Custompage461391.this, url)) {
        				result = true;
        				loadUrl = false;
	    			}
	    		}
	    		
	    		//Intercept tel, mailto, geo, and market so they get native handling
	    		if (scheme != null && loadUrl) {
	        		// A failed dial shows a toast but still consumes the URL, so the view never
	        		// tries to render a tel link.
	        		if (scheme.equals("tel")) {
	        			try {
	        		    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	        				startActivity(intent);
	        				lastUrl = url;
	        				result = true;
	        				loadUrl = false;
	        			} catch(Exception e) {
	        				Toast.makeText(Custompage461391.this.getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
	        				result = true;
	        				loadUrl = false;
	        			}
	        		} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
	        			try {
	        		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        				startActivity(intent);
	        				lastUrl = url;
	        				result = true;
	        				loadUrl = false;
	        			} catch(Exception e) {
	        				//Sometimes these intents can't be loaded, just load in web view as normal.
	        				view.loadUrl(url);
	        				lastUrl = url;
	        				result = true;
	        				loadUrl = false;
	        			}
	        		} else if (scheme.equals("vnd.youtube")) {
	        			try {
	        		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        				startActivity(intent);
	        				lastUrl = url;
	        				result = true;
	        				loadUrl = false;
	        			} catch(Exception e) {
	        				//Sometimes these intents can't be loaded, just load in web view as normal.
	        				view.loadUrl(url);
	        				lastUrl = url;
	        				result = true;
	        				loadUrl = false;
	        			}
	        		}
	    		}
	    	}
	    	
	    	// Reached only when neither MarketLauncher nor a scheme intent consumed the link.
	    	if (loadUrl) {
	            if (openExternally) {
	            	try {
	            		boolean isAsset = URLUtil.isAssetUrl(url);  
	            		if (!isAsset) {
	            			//Open pages that are not bundled assets outside the web view
	            			try {
	            				MarketLauncher.openInBrowser(view.getContext(), url);
	            				result = true;
	            				lastUrl = url;
	            			} catch (ActivityNotFoundException ae) {
	            				view.loadUrl(url);
	            				result = true;
	            				lastUrl = url;
	            			}
	            		} 
	            		else {
	            	        // Bundled assets load in the web view
                        view.loadUrl(url);
	                        result = true;
	                        lastUrl = url;
	                    }
	            	} catch (Exception e) {
	                    view.loadUrl(url);
	                    result = true;
	                    lastUrl = url;
	                }
	            }
	            else {
	            	if (!url.equals("file:///android_asset/webkit/"))
	                {
		            	if (!url.equals("about:blank")) {
 	                        view.loadUrl(url);
	                        lastUrl = url;
	                    }
	                    else
	                        view.loadUrl(lastUrl);
	
	                    result = true;
	                }
	            	else
	            	{
	            		result = false;
	            	}
	            }
	    	}

            return result;
        }
        
        /**
         * Clears the loading flag first so a menu built later shows no wheel, then puts the plain
         * refresh item back.
         */
        public void onPageFinished(WebView view, String url) {
        	loading = false;
        	if (refreshItem != null) {
	        	// Get out of progress mode.
        		MenuItemCompat.setActionView(refreshItem, null);
        	}
        	
        	//Sync cookies with permanent storage
            CookieSyncManager.getInstance().sync();
        }
        
        /**
         * Sets loading before showing progress, so onCreateOptionsMenu can show the wheel if the
         * menu is built while a page is loading.
         */
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
        	loading = true;
        	showRefreshProgress();
        }
        
        public void onLoadResource (WebView view, String url) {
        }
        
		@Override
	    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		}
		
		@Override
	    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
        
    }
	
	private class PageChromeClient extends WebChromeClient {
		
		/**
		 * Grants twice the page's estimate, so an estimate of 5 MB gives a 10 MB quota.
		 */
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long
		        estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Answers at once when geolocation is off or the permission is already held, and
			// otherwise asks for the runtime permission and answers later.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage461391.this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					//Ask for permission
					geoCallback = callback;
					// Kept in fields because the answer arrives later, in the dialog listeners or
					// in onRequestPermissionsResult.
					geoOrigin = origin;
					// The explanation dialog appears only when Android says a rationale should be
					// shown, and otherwise the permission is requested directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage461391.this,
							Manifest.permission.ACCESS_FINE_LOCATION)) {
						
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
									case DialogInterface.BUTTON_NEGATIVE:
										// Denies the page, and the false last argument asks the
										// WebView not to remember the choice.
										geoCallback.invoke(geoOrigin, false, false);
										break;
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 must match the case in
										// onRequestPermissionsResult that answers the stored
										// callback.
										ActivityCompat.requestPermissions(Custompage461391.this,
												new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
												1);
										break;
								}
							}
						};
						
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog counts as a denial for the page.
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						
						//explain why the permission is needed before requesting it
						AlertDialog.Builder builder = new AlertDialog.Builder(Custompage461391.this);
			        	builder.setMessage(message);
			        	builder.setPositiveButton(android.R.string.ok, dialogListener);
			        	builder.setNegativeButton(android.R.string.cancel, dialogListener);
			        	builder.setOnCancelListener(cancelListener);
			        	builder.create().show();
			        	
					} else {
						// Uses the same request code 1 as the dialog's positive button.
						ActivityCompat.requestPermissions(Custompage461391.this,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
								1);
					}
				} else {
					//Permission was already granted
					callback.invoke(origin, true, false);
				}
			} else {
				//Geolocation was disabled
				callback.invoke(origin, false, false);
			}
		}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
    	      String permissions[], int[] grantResults) {
    	  // A code 1 result with a pending prompt answers the page and clears the prompt. With no
    	  // prompt pending, control falls through to the superclass.
    	  switch (requestCode) {

    	    case 1: {
    	    	if (this.geoCallback != null && this.geoOrigin != null) {
	    	      // If request is cancelled, the result arrays are empty.
	    	      boolean granted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
	    	      geoCallback.invoke(geoOrigin, granted, false);
	    	      // After clearing, a later code 1 result with no pending prompt goes to the
	    	      // superclass.
	    	      geoCallback = null;
	    	      geoOrigin = null;
	    	      return; //since this was a location callback
    	    	}
    	      // falls through when no location request is pending
    	    }

    	    default:
    	    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	  }
    	}
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it on webView. A missing
	 * method or a failed call is ignored, and nothing happens while webView is null.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignored when this WebView does not provide the method.
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has set refreshItem.
	 */
	protected final void showRefreshProgress() {
    	if (refreshItem != null) {
    		
    		// Put the progress wheel in the action bar
    		MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
    	}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		// Parent class names come from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the checker shared by all instances, passing "material".
		return reachability.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resolves the theme only the first time, while the field still holds -1.
		if (themeResId == -1) {
			themeResId = ThemeUtils.getThemeResId(this);
		}
		
		setToolbarTitle(R.string.Custompage461391_activity_title);

		// CookieSyncManager must be created before onPause, onResume and onPageFinished call
		// getInstance.
		CookieSyncManager.createInstance(this);
		
        webView = (WebView)findViewById(R.id.webView1);
        // The clients are attached before any load, so prompts, quota requests and link clicks on
        // the first page go through them.
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled)
        	webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageViewClient());
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // For a package name p this gives "/data/data/p/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Plugin state is set only on API level 8 and up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons, while pinch zoom still follows zoomEnabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // A download first tries an app that views the given MIME type, and if there is none it
        // opens the URL outside the view.
        webView.setDownloadListener(new DownloadListener() {

		     public void onDownloadStart(String url, String userAgent,
		                                 String contentDisposition, String mimetype,
		                                 long contentLength) {
		
		         Intent i = new Intent(Intent.ACTION_VIEW);
		         i.setDataAndType(Uri.parse(url), mimetype);
		         try { 
		        	 startActivity(i);
		         } catch (ActivityNotFoundException e) {
		             //No app handles this type directly, so open the link outside the web view instead
		        	 MarketLauncher.openInBrowser(webView.getContext(), url);

		         }
		     }
		});

        // Page selected through navigation, if any
        String startParam = "";

        //***Use this to load different html files****
        //Obtain the Intent that started the Activity
        Intent intent = getIntent();
        if (intent != null) {
        	// This is null when the extra is absent, which the next check covers.
        	startParam = intent.getStringExtra("com.mivorio.dev137436.app458906.NAVIGATION_PAGE");
        }
        if (startParam != null && !startParam.equals("")) {
			String url = "file:///android_asset/Custompage461391" + startParam;
	        webView.loadUrl(url);
        } else {
	        if (savedInstanceState != null) {
	            webView.restoreState(savedInstanceState);
	        } else {
	        	String url = getString(R.string.Custompage461391_webview_content);
		        webView.loadUrl(url);
	        }
        }
        
        // Ads go into the layout's contentAdLayout placeholder as the CONTENT placement.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        ActivityTracker.loadAds(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        
        // Keeps the item for the page callbacks, and shows the wheel if a load started before the
        // menu existed.
        refreshItem = menu.findItem(R.id.refresh);
        if (this.loading)
        	this.showRefreshProgress();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back steps through the web view's history first, and only at its start does the key
		// reach the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            result = true;
		} else 
			result = super.onKeyDown(keyCode, event);
	    return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
	    switch (itemId) {
			case R.id.refresh: {
		    	// Returns true even when there is no web view to reload.
		    	if (webView != null)
		    		webView.reload();
		    	return true;
			}
		    default:
		        return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses the web view and stops cookie syncing, which onResume restarts.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		
		CookieSyncManager.getInstance().startSync();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the web view's history so onCreate can restore it when no navigation extra is
		// given.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The layout must contain the webView1 and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.webview_main);		
	}

}
