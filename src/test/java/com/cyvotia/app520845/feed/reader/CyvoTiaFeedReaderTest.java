/*
 * Feeds small Atom documents to CyvoTiaFeedReader and checks the Feed and Entity it builds. atom()
 * wraps a head fragment, a feed title and one entry titled Ferry in an Atom feed element. It then
 * reads the result from an in-memory UTF-8 stream under a fixed feed url. The tests cover the base
 * url taken from the author's uri, the entry's link and the parsing of ISO dates.
 */
package com.cyvotia.app520845.feed.reader;

import static org.junit.Assert.assertEquals;

import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.util.DateUtils;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Atom feeds as the reader turns them into a Feed and its entries. */
@RunWith(RobolectricTestRunner.class)
public class CyvoTiaFeedReaderTest
{
	private static final String AUTHOR = "<author><name>Office</name><uri>http://harbour.example/</uri></author>";

	private static Feed atom(String head, String entry) throws Exception
	{
		String xml = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title>" + head
				+ "<entry><title>Ferry</title>" + entry + "</entry></feed>";
		return new CyvoTiaFeedReader().read("http://harbour.example/atom.xml", new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void atomBaseUrlComesFromTheUriElement() throws Exception
	{
		assertEquals("http://harbour.example/", atom(AUTHOR, "<id>tag:harbour.example,2012:1</id>").getBaseUrl());
		// Even with no id in the entry, the base url still comes from the author's uri.
		assertEquals("http://harbour.example/", atom(AUTHOR, "").getBaseUrl());
	}

	@Test
	public void atomLinkWithoutRelIsTheEntrysAddress() throws Exception
	{
		Entity entry = atom("", "<id>tag:harbour.example,2012:1</id><link href=\"http://harbour.example/ferry\"/>")
				.getEntries().get(0);
		// A link with no rel attribute fills both the entry's url and its link.
		assertEquals("http://harbour.example/ferry", entry.getUrl());
		assertEquals("http://harbour.example/ferry", entry.getLink());
	}

	@Test
	public void isoDatesWithoutFractionalSecondsAreRead() throws Exception
	{
		Entity entry = atom("", "<id>tag:1</id><published>2012-04-02T12:00:00Z</published>").getEntries().get(0);
		assertEquals(1333368000000L, entry.getPubdate().getTime());
		// The +02:00 offset is subtracted, so 14:00 there is 12:00 UTC, the same instant as the
		// entry's date. The ".0Z" form with a fraction of a second parses to that instant too.
		assertEquals(1333368000000L, DateUtils.parseRSSDate("2012-04-02T14:00:00+02:00").getTime());
		assertEquals(1333368000000L, DateUtils.parseRSSDate("2012-04-02T12:00:00.0Z").getTime());
	}
}
