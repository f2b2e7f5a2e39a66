/*
 * Tests History as a back stack of HistoryLocation entries. add pushes a location. previous drops
 * the newest entry and returns the one now on top, answering null without dropping anything when
 * only one is left. peekPrevious returns the same entry without dropping. setMaxHistory caps how
 * many entries are kept by discarding the oldest.
 */
package com.cyvotia.app520845.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Back walks the history newest first; popping after a failed load drops that load's entry. */
public class HistoryTest
{
	private static History history(String... urls)
	{
		History history = new History();
		for (String url : urls) {
			// Each location gets the section "section " plus its url and 1 as the third argument.
			history.add(url, "section " + url, 1);
		}
		return history;
	}

	@Test
	public void backWalksEarlierLocationsNewestFirst()
	{
		History history = history("a", "b", "c");

		assertEquals("b", history.peekPrevious().url);
		assertEquals("b", history.peekPrevious().url);
		HistoryLocation back = history.previous();
		assertEquals("b", back.url);
		assertEquals("section b", back.section);
		assertEquals("a", history.previous().url);
		assertNull(history.previous());
		assertNull(history.peekPrevious());
		// previous never removes the last location, so one entry remains.
		assertEquals(1, history.size());
	}

	@Test
	public void popAfterAFailedLoadDropsItsEntry()
	{
		History history = history("a", "b");

		history.previous();
		// After the pop, c goes on top of a. The b entry dropped by the pop does not come back.
		history.add("c", "section c", 1);

		assertEquals("a", history.previous().url);
		assertNull(history.previous());
	}

	@Test
	public void oldestLocationsAreDroppedBeyondTheLimit()
	{
		History history = new History();
		history.setMaxHistory(3);
		for (String url : new String[] { "a", "b", "c", "d", "e" }) {
			history.add(url, url, 1);
		}

		// Five adds under a limit of 3 keep c, d and e; the two oldest are dropped.
		assertEquals(3, history.size());
		assertEquals("d", history.previous().url);
		assertEquals("c", history.previous().url);
		assertNull(history.previous());
	}

	@Test
	public void aLimitOfOneStillKeepsThePreviousLocation()
	{
		History history = new History();
		history.setMaxHistory(1);
		for (String url : new String[] { "a", "b", "c" }) {
			history.add(url, url, 1);
		}

		// Even with a limit of 1, the location before the newest one survives, so one step back is
		// still possible.
		assertEquals("b", history.previous().url);
		assertNull(history.previous());
	}
}
