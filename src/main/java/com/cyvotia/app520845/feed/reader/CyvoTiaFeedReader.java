/*
 * Parses an RSS or Atom XML stream into a Feed of Entity items using a DOM tree. The two URI
 * overloads open the URL's stream and hand it to read(String, InputStream). That method parses the
 * document once and then branches: if a "channel" element exists, each "item" is mapped as RSS;
 * otherwise each "entry" is mapped as Atom. Text values come from getCharacterDataFromElement,
 * which joins an element's direct character-data children. The feed's base URL is set before items
 * are read because it is prefixed to relative image sources found in item content.
 */
package com.cyvotia.app520845.feed.reader;

import android.text.Html;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.feed.FeedReader;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.util.Base64;
import com.cyvotia.app520845.util.DateUtils;
import com.cyvotia.app520845.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CyvoTiaFeedReader extends FeedReader {
	/**
	 * Captures the src value of an img tag in group 1. The value must be opened and closed by a
	 * space or a quote, so `<img src="a.png">` yields `a.png`, while an unquoted src attribute is
	 * not matched.
	 */
	private static final Pattern imgPattern = Pattern.compile("\\<img.*?src=[ \"\'](.*?)[ \"\'].*?\\>");
	private static final Pattern patternBaseUri = Pattern.compile(".*?[a-zA-Z](\\/|$)");
	
	/**
	 * Tag names are matched literally by getElementsByTagName, so "published" is the Atom date tag
	 * and "pubDate" is the RSS one.
	 */
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_ID = "id";
	public static final String ATTR_PUB_DATE = "pubDate";
	public static final String ATTR_ATOM_PUB_DATE = "published";
	public static final String ATTR_LINK = "link";
	public static final String ATTR_CHANNEL = "channel";
	public static final String ATTR_DESCRIPTION = "description";
	
	
	@Override
	public Feed read(String uri) throws ParserConfigurationException, SAXException, IOException, URISyntaxException {
		// A malformed string fails here with URISyntaxException before any network access.
		return read(new URI(uri));
	}



	/**
	 * Records the URL's external form on the Feed and closes the stream in finally, even when
	 * parsing throws. A close failure goes to ErrorHandler instead of being thrown, so it cannot
	 * replace the parse result or the parse exception.
	 */
	@Override
	public Feed read(URI uri) throws ParserConfigurationException, SAXException, IOException {
		// Starts as null so finally can tell whether the stream was ever opened.
		InputStream is = null;
		try {
			URL url = uri.toURL();
			
			is = url.openStream();
			return read(url.toExternalForm(), is);
		}
		finally {
			if (is != null) {
				try { is.close(); }
				catch (Exception e) { ErrorHandler.handleException(e); }
			}
		}
	}




	/**
	 * The caller owns the stream; it is not closed here. The uri is only stored on the Feed and
	 * used as the prefix for synthetic Atom item URLs.
	 */
	@Override
	public Feed read(String uri, InputStream is)
		throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Comment nodes are CharacterData too, so dropping them keeps comment text out of the
		// values built by getCharacterDataFromElement.
		dbf.setIgnoringComments(true);
		// Turns off loading of external entities. A parser that rejects these feature names throws
		// ParserConfigurationException, which is swallowed so parsing continues with default
		// settings.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException ignore) {
			// parser does not support these features
		}
		// The factory is left non-namespace-aware, so prefixed names such as "dc:creator" and
		// "media:content" are found by their literal qualified names below.
		DocumentBuilder db = dbf.newDocumentBuilder();
		// Malformed XML throws SAXException, which goes straight to the caller; no partial Feed is
		// returned.
		Document doc = db.parse(is);
		Feed rssFeed = new Feed();
		rssFeed.setUrl(uri);
		NodeList channel = doc.getElementsByTagName(ATTR_CHANNEL);  
		if (channel != null){
			// The first channel element selects RSS handling. Atom documents have no channel, so
			// item(0) is null and the else branch runs.
			Element channelElement = (Element) channel.item(0);
			if (channelElement != null) {
				//get channel link
				NodeList link = channelElement.getElementsByTagName(ATTR_LINK);
				Element linkLine = (Element) link.item(0);
				// A channel with no link leaves the base URL unset.
				String channelLinkStr = linkLine != null ? getCharacterDataFromElement(linkLine) : "";
				// When the channel has no link, the pattern runs on an empty string and cannot
				// match, so setBaseUrl is never called.
				Matcher matcherBaseUri = patternBaseUri.matcher(channelLinkStr);
				
				//get base url
				if (matcherBaseUri.find()) {
					rssFeed.setBaseUrl(matcherBaseUri.group(0));
				}

				//get title
				NodeList title = channelElement.getElementsByTagName(ATTR_TITLE);
				Element titleLine = (Element) title.item(0);
				String channelTitleStr = getCharacterDataFromElement(titleLine);
				rssFeed.setTitle(channelTitleStr);
				//DO the xml entries
				NodeList nodes = channelElement.getElementsByTagName("item");
				// Items that are siblings of channel rather than its children, as in RSS 1.0
				// layouts, are found by searching the whole document.
				if (nodes.getLength() == 0){
					nodes = doc.getElementsByTagName("item");
				}
				for (int i = 0; i < nodes.getLength(); i++) {
					Entity rssItem = new Entity();
					Element element = (Element) nodes.item(i);
					//Get title
					NodeList titleList = element.getElementsByTagName(ATTR_TITLE);
					Element itemTitleLine = (Element) titleList.item(0);  
					// An item without a title gets a null title. Html.fromHtml decodes entities
					// and drops tags, so "A &amp; B" becomes "A & B".
					String titleStr = itemTitleLine != null ? getCharacterDataFromElement(itemTitleLine) : null;
					if (titleStr != null){
						// Decode HTML entities in the title
						titleStr = Html.fromHtml(titleStr).toString();
					}
					
					rssItem.setTitle(titleStr);
					String summaryStr = "";
	
					// Get publication date
					NodeList pubDate = element.getElementsByTagName(ATTR_PUB_DATE);
								
					//Check for Atom PubDate
					if(pubDate == null || pubDate.getLength() == 0)
						pubDate = element.getElementsByTagName(ATTR_ATOM_PUB_DATE);
									
					if (pubDate != null) {
						Element pubDateline = (Element) pubDate.item(0);  
						if (pubDateline != null) {
							String pubStr = getCharacterDataFromElement(pubDateline);
							// A date that parseRSSDate cannot read leaves the item's pubdate
							// unset.
							Date parsedPubDate = DateUtils.parseRSSDate(pubStr);
							if (parsedPubDate != null) {
								DateUtils.FEED_ENTRY_FORMATTER.format(parsedPubDate);
								rssItem.setPubdate(parsedPubDate);
							}
						}
					}
					
					// Get summary content
					String contentStr = "";
					NodeList description = element.getElementsByTagName(ATTR_DESCRIPTION);  
					if (description != null) {
						Element descriptionLine = 
							(Element) description.item(0);  
						if (descriptionLine != null) {
							contentStr = getCharacterDataFromElement(descriptionLine).trim();
							
							// A description holding only child elements, such as inline markup,
							// has no direct text. In that case its serialized markup becomes the
							// content, and the text of all its descendants becomes the summary.
							if (StringUtils.isEmpty(contentStr)){
								contentStr = getRawNodeContent(descriptionLine);
								summaryStr = descriptionLine.getTextContent().trim();
							}
							else{
								// Removes tags and entity references such as "&amp;" instead of
								// decoding them, so "a &amp; b" becomes "a  b".
								String noHTMLString = contentStr.replaceAll("(\\<.*?\\>)|(\\&.*?\\;)", "");
								summaryStr = noHTMLString.trim();
							}
							
							// Summary and content are set only when a description element exists;
							// otherwise content is left for the encoded-content step below.
							rssItem.setSummary(summaryStr);
							rssItem.setContent(contentStr);

						}
					}

					// Get Author Node
					String authorStr = "";

					// Only the first dc:creator is used, trimmed.
					NodeList author = element.getElementsByTagName("dc:creator");  
					if (author != null) {
						Element authorName = 
								(Element) author.item(0);  
						if (authorName != null) {
							authorStr = getCharacterDataFromElement(authorName).trim();
							rssItem.setAuthorName(authorStr);
						}
					}					
					
					// Get Content Node
					NodeList content = element.getElementsByTagName("content:encoded");  
					
					//Check for the <content> node if <content:encoded>
					// is not available. Set content string in this case.
					if(content.getLength() == 0)
						content = element.getElementsByTagName("content");
					
					if (content != null) {
						Element contentLine = (Element) content.item(0);  
						if (contentLine != null) {
							String encodedContentStr = getCharacterDataFromElement(contentLine).trim();
							
							if (rssItem.getContent() == null || rssItem.getContent() == "") {
								rssItem.setContent(encodedContentStr);
							}
							else {
								// The longer text wins. A 120-character description against a
								// 2,000-character encoded body keeps the body. The local
								// contentStr is not updated, so the image search below still scans
								// the description.
								if (encodedContentStr.length() > rssItem.getContent().length()) {
									rssItem.setContent(encodedContentStr);
								}
							}
						}
					}
		
					// Parse for the image urls
					String imageUrl = null;

					NodeList enclosure = element.getElementsByTagName("enclosure");  
					// The media type is recorded for every enclosure visited, so the last one
					// examined wins. The first audio or video enclosure ends the loop, and only
					// the first image enclosure fills imageUrl. For enclosures image/jpeg then
					// audio/mpeg, imageUrl is the JPEG and the audio URL is set.
					for(int k=0;k<enclosure.getLength();k++) {
						Element mediaEnclosure = (Element) enclosure.item(k);  
						if (mediaEnclosure != null) {
							String mediaType = mediaEnclosure.getAttribute("type");
							// DOM getAttribute returns an empty string for a missing attribute, so
							// the lowercase call runs even without a type.
							String mLCMediaType = mediaType.toLowerCase();
							rssItem.setPlayableMediaType(mLCMediaType);
							if (mLCMediaType.matches(".*?(audio).*?")) {
								rssItem.setPlayableAudioUrl(mediaEnclosure.getAttribute("url"));
								break;
							}
							else if (mLCMediaType.matches(".*?(video).*?")) {
								rssItem.setPlayableVideoUrl(mediaEnclosure.getAttribute("url"));
								break;
							}
							else if(imageUrl == null && mLCMediaType.startsWith("image")) {
								imageUrl = mediaEnclosure.getAttribute("url");
							}
						}
					}					
								
					boolean imageUrlSet = false;
					String mThumbnailUrl = null;
					// The thumbnail comes from the first media:thumbnail's url attribute. Only
					// when no thumbnail element exists is the first img src in the description
					// used.
					NodeList mediaThumb = element.getElementsByTagName("media:thumbnail");
					//Check if thumbnail is defined
					if (mediaThumb.getLength() > 0) {
						Element mediaThumbnail = (Element) mediaThumb.item(0);
						// Check if thumbnail element has url attrib
						mThumbnailUrl = mediaThumbnail.getAttribute("url");
					}
					else {  // If not, search for an img tag
						if(!imageUrlSet  && StringUtils.isEmpty(contentStr) == false) {
							Matcher m = imgPattern.matcher(contentStr);
							if (m.find()) {
								String imgSrcUrl = m.group(1);
								if (imgSrcUrl.toLowerCase().indexOf("http") != 0) {
									//relative url, assume current root is the correct root
									imgSrcUrl = rssFeed.getBaseUrl() + imgSrcUrl;
								}
								mThumbnailUrl = imgSrcUrl;
							}
						}
					}
					
					// Attempt to set the image url from the media tags
					if (imageUrl != null) {
						// Does not need to search anymore
					}
					else {
						// media:content is consulted only when no image enclosure was found. The
						// first entry whose type or medium starts with "image" supplies the URL.
						NodeList mediaImage = element.getElementsByTagName("media:content");
						int mediaImageCount = mediaImage.getLength();
						if(mediaImageCount > 0) {
							for (int m = 0; m < mediaImageCount; ++m) {
								Element mediaElement = (Element) mediaImage.item(m);
								String mediaType = mediaElement.getAttribute("type");
								String mediaMedium = mediaElement.getAttribute("medium");
		
								if ((mediaType != null && mediaType.toLowerCase().startsWith("image")) ||
								    (mediaMedium != null && mediaMedium.toLowerCase().startsWith("image"))) {
									imageUrl = mediaElement.getAttribute("url");
								}
								if (imageUrl != null) break;
							}
						}
					}	
					//Set thumbnail url                 
					if (mThumbnailUrl != null)
						rssItem.setThumbnailUrl(mThumbnailUrl);
					
					//Set large image url
					if (imageUrl != null) {
						rssItem.setImageUrl(imageUrl);
					}
					// Find GeoLocation if availble
					NodeList geoPoint = element.getElementsByTagName("geo:point");  
					NodeList latPoint = element.getElementsByTagName("geo:lat");  
					NodeList lonPoint = element.getElementsByTagName("geo:long");
					NodeList geoRSSPoint = element.getElementsByTagName("georss:point");
					// Check for new geo point
					if (geoPoint.getLength() > 0 || geoRSSPoint.getLength() > 0){
						if (geoRSSPoint.getLength() > 0)
							geoPoint = geoRSSPoint;
							
						Element pointLine = 
								(Element) geoPoint.item(0);  
						String geoPointStr = getCharacterDataFromElement(pointLine);
						// A geo point is "lat long" separated by whitespace; a single value is ignored.
						String geoLatLong [] = geoPointStr.trim().split("\\s+");
						if (geoLatLong.length > 1) {
							rssItem.setGeoPointLat(geoLatLong[0]);
							rssItem.setGeoPointLong(geoLatLong[1]);
						}
					}
					else if (latPoint.getLength() > 0 && lonPoint.getLength() > 0){
						// Find geolatlong
						Element latLine = 
								(Element) latPoint.item(0);  
						Element lonLine = 
								(Element) lonPoint.item(0);  
						String latLineStr = getCharacterDataFromElement(latLine);
						String lonLineStr = getCharacterDataFromElement(lonLine);
						
						rssItem.setGeoPointLat(latLineStr.trim());
						rssItem.setGeoPointLong(lonLineStr.trim());
					}
					
					NodeList rssLink = element.getElementsByTagName("link");
					NodeList guidPoint = element.getElementsByTagName("guid");
					if (rssLink.getLength() > 0){
						Element itemLinkLine = (Element) rssLink.item(0);
						// An href attribute, as in Atom-style links, is preferred. Otherwise the
						// link element's text is used. Both url and link receive the value.
						String linkStr = itemLinkLine.getAttribute("href");
						if (linkStr == null || linkStr == "")
							linkStr = getCharacterDataFromElement(itemLinkLine);
						if (linkStr != null && linkStr != ""){
							rssItem.setUrl(linkStr);
							rssItem.setLink(linkStr);
						}
					}
					// A guid overrides url but not link, so url identifies the item and link stays
					// the article address.
					if (guidPoint.getLength() > 0){
						Element guidLine = (Element) guidPoint.item(0);
						String guidStr = getCharacterDataFromElement(guidLine);
						if (guidStr != null && guidStr != "")
							rssItem.setUrl(guidStr);
					}
					// Items are added in document order.
					rssFeed.addItem(rssItem);
				}
				
			}
			else {
				
				// Checking for Channel Link/title/id in Atom feed
				// Set feed id as baseUrl in this case of Atom feed.
				NodeList atomid = doc.getElementsByTagName(ATTR_ID);  
				Element atomidline = (Element) atomid.item(0);  
				if (atomidline != null) {
					String atomidlineStr = getCharacterDataFromElement(atomidline);
					Matcher matcherBaseUri = patternBaseUri.matcher(atomidlineStr);
					
					if (matcherBaseUri.find()) {
						rssFeed.setFeedId(matcherBaseUri.group(0));
					}
				}
				
				//get channel link
				NodeList atomlink = doc.getElementsByTagName("uri");
				Element atomlinkline = (Element) atomlink.item(0); 
				if(atomlinkline != null){
					String atomLinkStr = getCharacterDataFromElement(atomlinkline);
					Matcher matcherBaseUri = patternBaseUri.matcher(atomLinkStr);
					if(matcherBaseUri.find()){
						rssFeed.setBaseUrl(matcherBaseUri.group(0));
					}
				}
				
				//get title
				NodeList title = doc.getElementsByTagName(ATTR_TITLE);
				Element atomTitleLine = (Element) title.item(0);  
				if (atomTitleLine != null) {
					String atomTitleStr = getCharacterDataFromElement(atomTitleLine);
					rssFeed.setTitle(atomTitleStr);
				}
				
				NodeList entryNodes = doc.getElementsByTagName("entry");
				
				for (int i = 0; i < entryNodes.getLength(); i++) {
					Entity atomItem = new Entity();
					String atomTitleTxt = "";
					String atomAbstractText = "";
					
					Element atomElement = (Element) entryNodes.item(i);
					
					//Get the title node
					NodeList titleNodes = atomElement.getElementsByTagName(ATTR_TITLE);
					Element titleLine = (Element) titleNodes.item(0);  
					if (titleLine != null) {
						atomTitleTxt = getCharacterDataFromElement(titleLine);
					}
					
					// Get the summary node
					NodeList summaryNodes = atomElement.getElementsByTagName("summary");
					Element summaryLine = (Element) summaryNodes.item(0);  
					if (summaryLine != null) {
						atomAbstractText = getCharacterDataFromElement(summaryLine);
					}
					
					// Get the link node
					String atomLinkUrl = null;
					String atomEnclosureUrl = null;
					NodeList linkNodes = atomElement.getElementsByTagName("link");
					NodeList idNodes = atomElement.getElementsByTagName(ATTR_ID);
					//Check if link url is defined
					if (linkNodes.getLength() > 0){
						// The first link with no rel, or with rel "alternate", gives the article
						// URL. The first link with rel "enclosure" gives the enclosure, which
						// later becomes the image URL. A missing rel reads as an empty string and
						// so counts as alternate.
						for(int linkCount = 0; linkCount < linkNodes.getLength(); linkCount++){
							Element linkLine = (Element) linkNodes.item(linkCount); 
							String linkRef = linkLine.getAttribute("rel");
							if (linkRef != null){
								if (atomLinkUrl == null && (linkRef.length() == 0 || linkRef.toLowerCase().equals("alternate"))) {
									atomLinkUrl = linkLine.getAttribute("href");
								}
								if (atomEnclosureUrl == null && linkRef.toLowerCase().equals("enclosure")) {
									atomEnclosureUrl = linkLine.getAttribute("href");
								}
							}
						}
						
					}
					//Set article url
					// Atom articles without an alternate link (a link without rel counts as alternate)
					
					if (StringUtils.isEmpty(atomLinkUrl) && idNodes.getLength() > 0){
						Element articleidLine = 
								(Element) idNodes.item(0);  
						atomLinkUrl = getCharacterDataFromElement(articleidLine);
					}
					
					// Without a link or an id, a URL is built from the feed URL, "_" and the
					// Base64 of the title bytes, so two such entries with the same title in one
					// feed get the same URL.
					if(StringUtils.isEmpty(atomLinkUrl)) {
						if (atomTitleTxt != null)
							atomItem.setUrl(rssFeed.getUrl() + "_"+Base64.encodeBytes(atomTitleTxt.getBytes()));
						else
							atomItem.setUrl(rssFeed.getUrl() + "_"+Base64.encodeBytes(String.valueOf(Math.random()).getBytes()));
							
					}
					else {
						atomItem.setUrl(atomLinkUrl);
						atomItem.setLink(atomLinkUrl);
					}		
					
					//Get content node
					String contentStr = "";
					// The plain content tag is tried before content:encoded.
					NodeList contentNodes = atomElement.getElementsByTagName("content");
					if (contentNodes.getLength() == 0)
						contentNodes = atomElement.getElementsByTagName("content:encoded");
					
					
					if (contentNodes != null) {
						Element contentLine = (Element) contentNodes.item(0);  
						if (contentLine != null) {
							contentStr = getCharacterDataFromElement(contentLine).trim();
							
							// The summary is the content with tags and entity references removed,
							// cut to the configured feed.entry.summary.length (default 200). A
							// 350-character result keeps its first 200 characters. When content
							// exists, this replaces the summary element's text.
							String noHTMLString = contentStr.replaceAll("(\\<.*?\\>)|(\\&.*?\\;)", "").trim();
						    int maxSize = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("feed.entry.summary.length", 200);
						    if(noHTMLString.length() > maxSize) { // set a limit on max description size
								noHTMLString = noHTMLString.substring(0, maxSize);
							}
							atomAbstractText = noHTMLString;
						}
					}
					
		
					
					// Parse for the image urls
					boolean imageUrlSet = false;
					String mThumbnailUrl = null;
					String imageUrl = null;
					// Thumbnail selection follows the same order as for RSS items: media:thumbnail
					// first, then the first img src in the content.
					NodeList mediaThumb = atomElement.getElementsByTagName("media:thumbnail");
					//Check if thumbnail is defined
					if (mediaThumb.getLength() > 0) {
						Element mediaThumbnail = (Element) mediaThumb.item(0);
						// Check if thumbnail element has url attrib
						mThumbnailUrl = mediaThumbnail.getAttribute("url");
					}
					else {  // If not, search for an img tag
						if(!imageUrlSet  && contentStr != "") {
							Matcher m = imgPattern.matcher(contentStr);
							if (m.find()) {
								String imgSrcUrl = m.group(1);
								if (imgSrcUrl.toLowerCase().indexOf("http") != 0) {
									//relative url, assume current root is the correct root
									imgSrcUrl = rssFeed.getBaseUrl() + imgSrcUrl;
								}
								mThumbnailUrl = imgSrcUrl;
							}
						}
					}
					
					// Attempt to set the image url from the media tags
					if (atomEnclosureUrl != null) {
						// Does not need to search anymore
						imageUrl = atomEnclosureUrl;
					}
					else {
						NodeList mediaImage = atomElement.getElementsByTagName("media:content");
						int mediaImageCount = mediaImage.getLength();
						if(mediaImageCount > 0) {
							for (int m = 0; m < mediaImageCount; ++m) {
								Element mediaElement = (Element) mediaImage.item(m);
								String mediaType = mediaElement.getAttribute("type");
								String mediaMedium = mediaElement.getAttribute("medium");
		
								if ((mediaType != null && mediaType.toLowerCase().startsWith("image")) ||
								    (mediaMedium != null && mediaMedium.toLowerCase().startsWith("image"))) {
									imageUrl = mediaElement.getAttribute("url");
								}
								if (imageUrl != null) break;
							}
						}
					}	
					//Set thumbnail url                 
					if (mThumbnailUrl != null)
						atomItem.setThumbnailUrl(mThumbnailUrl);
					
					//Set large image url
					if (imageUrl != null) {
						atomItem.setImageUrl(imageUrl);
					}
					
					//Set title and summary
					atomItem.setTitle(atomTitleTxt);
					
					atomItem.setSummary(atomAbstractText);
					
					// Only pubDate and published are consulted; "updated" is not read.
					NodeList pubDateNode = atomElement.getElementsByTagName(ATTR_PUB_DATE);
					//Check for Atom PubDate
					if(pubDateNode == null || pubDateNode.getLength() == 0)
						pubDateNode = atomElement.getElementsByTagName(ATTR_ATOM_PUB_DATE);
									
					if (pubDateNode != null) {
						Element pubDateline = (Element) pubDateNode.item(0);  
						if (pubDateline != null) {
							String pubStr = getCharacterDataFromElement(pubDateline);
							Date parsedPubDate = DateUtils.parseRSSDate(pubStr);
							if (parsedPubDate != null) {
								DateUtils.FEED_ENTRY_FORMATTER.format(parsedPubDate);
								atomItem.setPubdate(parsedPubDate);
							}
						}
					}
					
					// Content is an empty string when the entry has no content element.
					atomItem.setContent(contentStr);
					rssFeed.addItem(atomItem);
				}
			}
		}
		
		return rssFeed;
	}


	/**
	 * Serializes the node, including its own start and end tags, without an XML declaration. On
	 * any failure it prints the stack trace and returns null. Bytes are turned into a string with
	 * the platform default charset.
	 */
	protected String getRawNodeContent(Node e){
		String retString = null;

		try
		{
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    Transformer trans = TransformerFactory.newInstance().newTransformer();
		    trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	
		    Source src = new DOMSource(e);
		    Result result = new StreamResult(bos);
		    trans.transform(src, result);
	
		    retString = bos.toString();
	    }
	    catch (Exception ex)
	    {
            ex.printStackTrace();
	    }
	    
	    return retString;

	}
	
	
	/**
	 * Joins the data of direct Text, CDATA and any other CharacterData children in order. Nested
	 * element text is skipped, so `<t>A<b>B</b>C</t>` yields "AC".
	 */
	protected String getCharacterDataFromElement(Node e) {
		return getCharacterDataFromElement(e, CharacterData.class);
	}
	

	/**
	 * Joins only CDATA-section children, so `<x>a<![CDATA[b]]></x>` yields "b".
	 */
	protected String getCDataFromElement(Node e) {
		return getCharacterDataFromElement(e, CDATASection.class);
	}
	

	/**
	 * Child nodes are matched by runtime class with isAssignableFrom; CDATASection is a Text and
	 * so a CharacterData, so the CharacterData filter includes it. The result is an empty string
	 * when no child matches, never null.
	 */
	protected <C extends CharacterData> String getCharacterDataFromElement(Node e, Class<C> cDataClass) {
		NodeList children = e.getChildNodes();
		StringBuilder builder = new StringBuilder();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i); 
				if (child != null && cDataClass.isAssignableFrom(child.getClass())) {
					CharacterData cd = (CharacterData) child;
					builder.append(cd.getData());
				}
			}
		}
		return builder.toString();
	}
}
