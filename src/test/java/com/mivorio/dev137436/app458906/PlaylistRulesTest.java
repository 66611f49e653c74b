/*
 * Builds playlists of plain items through PlaylistExpander and walks them with next and previous,
 * checking both the return value, which tells whether a move happened, and the resulting index.
 * Covers in-order play at both ends under each repeat mode, and rounds of shuffled play.
 */
package com.mivorio.dev137436.app458906;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.mivorio.dev137436.app458906.Playlist.AdvanceType.*;
import static com.mivorio.dev137436.app458906.Playlist.RepeatMode.*;
import static org.junit.Assert.*;

/** Next and previous under the shuffle and repeat modes. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

	static Playlist list(int size) {
		// A null context is enough here, since only the items are set.
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(null);
		builder.items = new ArrayList<>();
		for (int i = 0; i < size; i++)
			builder.items.add(new AudioItem("u" + i, null, null, null, null, null, null));
		return builder.build();
	}

	@Test
	public void inOrderStopsAtTheEndsUnlessRepeatingAll() {
		// An empty list has no next track.
		assertFalse(list(0).next(MANUAL));
		Playlist p = list(3);
		// Before any move previous fails, and the first next(MANUAL) lands on index 0.
		assertFalse(p.previous());
		assertTrue(p.next(MANUAL));
		assertEquals(0, p.getCurrentIndex());
		assertFalse(p.previous());
		p.setCurrentIndex(2);
		// At the last track automatic advance stops without repeat; ONE_TRACK repeats track 2 on
		// automatic advance but a manual next still stops; ALL_TRACKS wraps to 0, and previous
		// from 0 wraps to 2.
		assertFalse(p.next(AUTOMATIC));
		p.repeatMode = ONE_TRACK;
		assertTrue(p.next(AUTOMATIC));
		assertEquals(2, p.getCurrentIndex());
		assertFalse(p.next(MANUAL));
		p.repeatMode = ALL_TRACKS;
		assertTrue(p.next(MANUAL));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(2, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(1, p.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEachTrackOnceARoundFromTheChosenOne() {
		Playlist p = list(5);
		p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		p.setCurrentIndex(3);
		// With room for 9 moves the walk stops after 5 entries: one round visits each of the 5
		// tracks once, starting from the chosen track 3.
		List<Integer> round = walk(p, 9);
		assertEquals(5, round.size());
		assertEquals(5, new HashSet<>(round).size());
		assertEquals(3, (int) round.get(0));
		// previous retraces the round backwards to its start, then fails without repeat; with
		// ALL_TRACKS it wraps to the round's last track.
		for (int i = 3; i >= 0; i--) {
			assertTrue(p.previous());
			assertEquals(round.get(i), (Integer) p.getCurrentIndex());
		}
		assertFalse(p.previous());
		p.repeatMode = ALL_TRACKS;
		assertTrue(p.previous());
		assertEquals(round.get(4), (Integer) p.getCurrentIndex());
		// Walking on from there gives a new round of 5 different tracks.
		assertEquals(5, new HashSet<>(walk(p, 5).subList(1, 6)).size());
		// A new round does not start with the track just played
		Playlist two = list(2);
		two.shuffleMode = p.shuffleMode;
		two.repeatMode = ALL_TRACKS;
		// With two tracks, 40 moves span many rounds; no track follows itself, including across
		// the start of a round.
		List<Integer> steps = walk(two, 40);
		for (int i = 2; i < steps.size(); i++)
			assertNotEquals(steps.get(i - 1), steps.get(i));
	}

	/** The current track and those that next(MANUAL) goes to, at most max. */
	static List<Integer> walk(Playlist p, int max) {
		List<Integer> order = new ArrayList<>();
		order.add(p.getCurrentIndex());
		// Stops as soon as next returns false, so the list can hold fewer than max + 1 entries.
		for (int i = 0; i < max && p.next(MANUAL); i++)
			order.add(p.getCurrentIndex());
		return order;
	}
}
