/*
 * Base class for interstitial ad helpers. Subclasses report ad state and whether the ad can
 * appear. show stores a follow-up action and runs it at most once: at once when the ad failed,
 * cannot show or is already open, or later from onDismissed or onFailed depending on state. Those
 * paths also notify InterstitialManager that the interstitial is done. A static receiver, shared
 * by all helpers, listens to audio state broadcasts and captures the current item on a Paused
 * state while awaitingItem is set.
 */
package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {
	static boolean playing;
	static Context context;
	static boolean awaitingItem;
	static AudioItem currentItem;
	
	/**
	 * Registers at most once; further calls do nothing while a receiver is held.
	 */
	static void registerReceiver(Context context) {
		if (receiver == null) {
			IntentFilter stateFilter = new IntentFilter("com.mivorio.dev137436.app458906.broadcast.STATE_CHANGED");
		    stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    receiver = new AudioServiceReceiver();
		    context.registerReceiver(receiver, stateFilter);
		}
	}
	
	/**
	 * Tolerates a context that never registered the receiver, and clears the reference so a later
	 * register works.
	 */
	static void unregisterReceiver(Context context) {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			receiver = null;
		}
	}
		
	private static AudioServiceReceiver receiver;
	
	boolean ready = true;
	
	public static class AudioServiceReceiver extends BroadcastReceiver {

		public AudioServiceReceiver() {
		}
			
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "com.mivorio.dev137436.app458906.broadcast.STATE_CHANGED".equals(intent.getAction())) {
				String state = intent.getStringExtra("com.mivorio.dev137436.app458906.extra.STATE");
				
				// Enum.valueOf throws when the state extra is missing or names no PlaybackState.
				switch (AudioService.PlaybackState.valueOf(state)) {
				
				case Paused:
					// Only the first Paused broadcast after awaitingItem is set captures the item.
					if (awaitingItem) {
						currentItem = intent.getParcelableExtra("com.mivorio.dev137436.app458906.extra.CURRENT_ITEM");
						awaitingItem = false;
					}
					break;
					
				default:
					break;
				}
			}
		}
	}
	
	private Runnable pendingAction;
	
	/**
	 * Clears the action after running it, so a second trigger finds nothing to run.
	 */
	private void runPending() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}
		
	protected abstract int getState();
	
	protected abstract boolean canShow(Activity activity);
	
	public final boolean show(Activity activity, Runnable action) {
		// Replaces any earlier action that has not yet run.
		pendingAction = action;
		if (getState() == AdListener.STATE_FAILED) {
			runPending();
			InterstitialManager.onInterstitialDone();
			return false;
		}
		final boolean canShow = canShowIn(activity);
		// An ad already open runs the action and signals done at once, yet show still returns
		// true.
		if (!canShow || getState() == AdListener.STATE_OPENED) {
			runPending();
			InterstitialManager.onInterstitialDone();
		}
		return canShow;
	}
	
	protected abstract boolean isReady();
	
	protected abstract boolean canShowIn(Activity activity);
	
	protected void onActivityAttached(Activity activity) {
	}
	
	protected final void onDismissed() { 
		// The action runs only from LOADED or CLICKED; in other states it is dropped, but the done
		// signal is still sent.
		if (getState() == AdListener.STATE_LOADED || getState() == AdListener.STATE_CLICKED) {
			runPending();
		}
		InterstitialManager.onInterstitialDone();
	}
	
	protected final void onFailed() {
		// A failure runs the action only when the ad was clicked.
		if (getState() == AdListener.STATE_CLICKED) {
			runPending();
		}
		InterstitialManager.onInterstitialDone();
	}
		
}
