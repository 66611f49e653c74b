/*
 * Shows five titles from string resources in a list and acts on a tap: the first two start the
 * radio and page screens, and the other three run store links. The other overrides answer the base
 * activity's questions about layout, toolbar, window colour, analytics and parent navigation.
 */
package com.mivorio.dev137436.app458906;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's home (activity 000): the screen that Up from the radio and the page returns to. It
 * lists the radio, the page and the three store links; it has no Up of its own.
 */
public class Activity000 extends MivorioActivity {

	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView entries = (ListView) findViewById(R.id.entries);
		// The order of these titles must match the switch cases below. Index 0 is the radio and
		// index 4 is the last store link, so reordering one without the other opens the wrong
		// target.
		entries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
				getString(R.string.Radio92167_activity_title), getString(R.string.Custompage461391_activity_title),
				getString(R.string.Market51380_title), getString(R.string.Market64712_title),
				getString(R.string.Market64713_title) }));
		entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						startActivity(new Intent(Activity000.this, Radio92167.class));
						break;
					case 1:
						startActivity(new Intent(Activity000.this, Custompage461391.class));
						break;
					case 2:
						new Market51380().runIntent(Activity000.this);
						break;
					case 3:
						new Market64712().runIntent(Activity000.this);
						break;
					case 4:
						new Market64713().runIntent(Activity000.this);
						break;
				}
			}
		});
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_000);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Home";
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Read from resources on each call, so the class names are kept in the array resource, not
		// here.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The shared checker decides, given this activity and the fixed key "material".
		return parentChecker.isReachable(this, "material");
	}
}
