package com.mivorio.dev137436.app458906;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	public static class Spy extends Radio92167 {
		@Override protected void onPrepareDialog(int id, android.app.Dialog d) {
			System.out.println("prepare " + id + " " + showingTrackInfo + " " + trackInfoTitle);
			new Throwable().printStackTrace(System.out);
			super.onPrepareDialog(id, d);
		}
	}
	Radio92167 open(String path, AudioItem... items) {
		new Host();
		Radio92167 a = Robolectric.buildActivity(Spy.class).setup().get();
		Playlist.PlaylistExpander b = new Playlist.PlaylistExpander(a);
		b.path = path;
		b.items = Arrays.asList(items);
		Radio92167_PlaylistManager.setCurrentPlaylist(b.build());
		a.sendBroadcast(new Intent("com.mivorio.dev137436.app458906.Radio92167.PlaylistManager.broadcast.PLAYLIST_LOADED"));
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static void ask(Radio92167 a, int row) throws InterruptedException {
		((ViewGroup) a.findViewById(R.id.recycler)).getChildAt(row).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		for (int i = 0; i < 500 && !a.showingTrackInfo; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void explore() throws Exception {
		String u = "http://127.0.0.1:1/a.mp3";
		ShadowMediaMetadataRetriever.addMetadata(u, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
		ShadowMediaMetadataRetriever.addMetadata(u, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		Radio92167 a = open("Custompage461391/x",
				new AudioItem(u, "File", null, null, null, "About file", AudioItem.AudioType.PLAYLIST),
				new AudioItem("index.html", "Asset", null, null, null, "About asset", AudioItem.AudioType.PLAYLIST),
				new AudioItem("none.mp3", "Missing", null, null, null, "About missing", AudioItem.AudioType.PLAYLIST));
		for (int r : new int[] {0, 1, 0, 2}) {
			ask(a, r);
			System.out.println(r + " " + a.showingTrackInfo + " " + a.trackInfoTitle + "|" + a.trackInfoArtist + "|" + a.trackInfoDescription + "|" + ShadowToast.getTextOfLatestToast());
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println(d + " " + ((TextView) d.findViewById(R.id.title_text)).getText());
			java.lang.reflect.Field f = Radio92167.class.getDeclaredField("trackInfoView"); f.setAccessible(true);
			System.out.println("view " + ((TextView) ((android.view.View) f.get(a)).findViewById(R.id.title_text)).getText() + " " + ShadowDialog.getShownDialogs());
			a.onPrepareDialog(2, d);
			System.out.println("view2 " + ((TextView) ((android.view.View) f.get(a)).findViewById(R.id.title_text)).getText());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("after ok " + a.showingTrackInfo + d.isShowing());
		}
		a.pendingTrack = null;
		a.showDialog(3);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing());
	}
}
