/*
 * Abstract parser contract that turns a feed document into a Feed. It can read from an already
 * open stream together with its url, from a URI, or from a URL string.
 */
package com.cyvotia.app520845.feed;

import com.cyvotia.app520845.feed.components.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class FeedReader {

	public abstract Feed read(String url, InputStream inputStream)
			throws ParserConfigurationException, SAXException, IOException;

	public abstract Feed read(URI url) throws ParserConfigurationException, SAXException, IOException;

	/**
	 * Only the string form declares URISyntaxException.
	 */
	public abstract Feed read(String feedURLString)
			throws ParserConfigurationException, SAXException, IOException,
			URISyntaxException;
}
