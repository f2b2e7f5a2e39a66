/*
 * Turns one Entity into an HTML fragment for display. It starts with a style block that colours
 * the header, then adds escaped title and author paragraphs, a formatted publish date, and audio,
 * video and map buttons. The entry body comes last. Each header part and each button appears only
 * when its value is present, but the body must be non-null.
 */
package com.cyvotia.app520845.feed;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.util.DateUtils;
import com.cyvotia.app520845.util.StringUtils;

public class FeedFormatter {
    public String format (Context context, Entity e) {
		StringBuilder content = new StringBuilder();

		content.append("<style>");
		// All three header rules use the theme's description title colour; only the font sizes
		// differ.
		content.append("#cyvotia-header-title {font-size:16pt;color:");
		content.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
		content.append("}");
		
        content.append("#cyvotia-header-author {font-size:12pt;color:");
        content.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
        content.append("}");

		content.append("#cyvotia-header-date {font-size:10pt;color:");
		content.append(SystemManager.getInstance().getConfigSystem().getAppConfig().getTheme().getDescriptionTitleColorHTMLRGB());
		content.append("}");		
		
		content.append("</style>");
		
		if (!StringUtils.isNull(e.getTitle())) {
			content.append("<p id='cyvotia-header-title'>");
			// Title and author are HTML-escaped, so their text cannot add markup to the page.
			content.append(TextUtils.htmlEncode(e.getTitle()));
			content.append("</p>");
		}
		
		boolean hasAuthor = !StringUtils.isNull(e.getAuthorName());
        if (hasAuthor) {
            content.append("<p id='cyvotia-header-author'>");
            content.append(TextUtils.htmlEncode(e.getAuthorName()));
            content.append("</p>");
        }		

        if (e.getPubdate() != null) {
			content.append("<p id='cyvotia-header-date'>");
			content.append(DateUtils.FEED_ENTRY_FORMATTER.format(e.getPubdate()));
			content.append("</p>");
		}
		
		
		if (!StringUtils.isNull(e.getPlayableAudioUrl())) {
			// The host part of these links carries nothing; only the playaudio, playvideo and
			// showmap schemes tell the three buttons apart.
			content.append("<a href='playaudio://this-does-not-matter' id='cyvotia-media-audio' class='UIButton UIButton-audio'><span>");
	        content.append(context.getString(R.string.button_audio));		        
			content.append("</span></a>");
		}				

		if (!StringUtils.isNull(e.getPlayableVideoUrl())) {
			content.append("<a href='playvideo://this-does-not-matter' id='cyvotia-media-video' class='UIButton UIButton-video'><span>");
	        content.append(context.getString(R.string.button_video));		        
			content.append("</span></a>");
		}	

		// The map button depends only on the latitude being present.
		if (!StringUtils.isNull(e.getGeoPointLat())) {
			content.append("<a href='showmap://this-does-not-matter' id='cyvotia-media-geo' class='UIButton UIButton-geo'><span>");
	        content.append(context.getString(R.string.button_map));		        
			content.append("</span></a>");
		}	
		
		// replace newlines with spaces before parsing the HTML.
		String cleanContent = e.getContent().replaceAll("\n", " ");
		// The body is parsed to plain text and then linkified. When Linkify finds at least one web
		// url or email address, the body is replaced by HTML rebuilt from that plain text, so the
		// original markup is dropped and only the new links remain. Otherwise the original body is
		// used, with its newlines turned into spaces.
		Spanned html = Html.fromHtml(cleanContent);
		Spannable ss = new SpannableString(html.toString());
		if (Linkify.addLinks(ss, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES)) {
			cleanContent = Html.toHtml(ss);
		}
		content.append(cleanContent);
		
		return content.toString();
    }
}
