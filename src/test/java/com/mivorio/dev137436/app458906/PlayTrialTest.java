package com.mivorio.dev137436.app458906;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTrialTest {
	Activity a; Host host;
	void show(String what) {
		TextView t = a.findViewById(R.id.track_title), tm = a.findViewById(R.id.time_current);
		System.out.println("TRIAL " + what + ": title='" + t.getText() + "' time=" + tm.getText() + " play=" + a.findViewById(R.id.play).getVisibility() + " pause=" + a.findViewById(R.id.pause).getVisibility() + " svc=" + host.service(AudioService.class).getState() + " toast=" + ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void trial() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		host = new Host();
		Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		a.findViewById(R.id.next).performClick(); show("next before load");
		host.settle();
		ViewGroup rv = a.findViewById(R.id.recycler);
		for (int i = 0; i < rv.getChildCount(); i++) System.out.println("ROW " + ((TextView) rv.getChildAt(i).findViewById(android.R.id.text1)).getText());
		rv.getChildAt(0).performClick(); host.settle(); show("tap first");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); show("3s later");
		a.findViewById(R.id.pause).performClick(); host.settle(); show("pause");
		a.findViewById(R.id.play).performClick(); host.settle(); show("play");
		a.findViewById(R.id.stop).performClick(); host.settle(); show("stop");
		a.findViewById(R.id.next).performClick(); host.settle(); show("next");
		shadowOf(a).clickMenuItem(R.id.share); System.out.println("TRIAL share menu: " + shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		rv.getChildAt(1).performLongClick(); shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		System.out.println("TRIAL share row: " + shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.indicator_repeat).performClick(); show("repeat");
		a.findViewById(R.id.indicator_shuffle).performClick(); show("shuffle");
	}
}
