package com.cyvotia.app520845.util;

import com.cyvotia.app520845.error.ErrorHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

	/**
	 * SimpleDateFormat keeps state while parsing, so these shared instances must not be used from
	 * several threads at once.
	 */
	final public static DateFormat FEED_ENTRY_PARSER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",Locale.ENGLISH);
    final public static DateFormat FEED_ENTRY_PARSER_ALT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm zzz",Locale.ENGLISH);
	/**
	 * Uses the default locale, so month and AM/PM text follow the device language.
	 */
	final public static DateFormat FEED_ENTRY_FORMATTER = new SimpleDateFormat("dd MMM yyyy h:mm a");
	
	final public static DateFormat FEED_ENTRY_TITLE_TIME_FORMATTER = new SimpleDateFormat("h:mm a");
	final public static DateFormat FEED_ENTRY_TITLE_DATE_FORMATTER = new SimpleDateFormat("MM/dd h:mm a");
	
    // the ' is for a quoted literal, to prevent matching on characters like T
    final public static DateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
    final public static DateFormat ISO8601_NO_FRACTION = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
	
	/**
	 * Handles ISO8601 string, with or without fractional seconds.
	 * 
	 * @param s must not be null
	 */
	public static Date parseISO8601(String s) throws ParseException {
	    // Z is not supported by the parser, so GMT must be inserted
        if (s.endsWith("Z")) {
            
            // remove the Z for UTC
            String withGmt =  s.substring(0,s.length()-1) + "GMT-00:00";
            // For example "2011-08-03T20:24:01.0Z" is parsed as "2011-08-03T20:24:01.0GMT-00:00".
            return (withGmt.indexOf('.') < 0 ? ISO8601_NO_FRACTION : ISO8601).parse(withGmt);
            
        } else {
            
            // the offset is expected as the last 6 characters, e.g.
            // 2011-08-03T20:24:01.0-07:00
            
            String first = s.substring(0,s.length()-6);
            // A string shorter than 6 characters throws StringIndexOutOfBoundsException here.
            String last = s.substring(s.length()-6,s.length());
            
            // For example "...01.0-07:00" becomes "...01.0GMT-07:00", which the z pattern accepts.
            String withGmt = first + "GMT" + last;
            
            return (withGmt.indexOf('.') < 0 ? ISO8601_NO_FRACTION : ISO8601).parse(withGmt);
        }
	}
	
	/**
	 * Parses a feed date, trying the RSS, ISO8601 and alternative RSS formats in turn.
	 * 
	 * @return null if none of the formats match
	 */
	public static Date parseRSSDate(String rssDate) {

		Date date = null;
        try {
            // The formats are tried in order, and the first one that parses wins.
            date = FEED_ENTRY_PARSER.parse(rssDate);
        } catch (Exception ex) {
            try {
                // Catches any Exception, so an index error on short input also moves on to the
                // next format.
                date = parseISO8601(rssDate);
            } catch(Exception ex2) {
                try {
                    date = FEED_ENTRY_PARSER_ALT.parse(rssDate);
                } catch (ParseException ex3) {
                    // suppress it, its fine
                    ErrorHandler.handleWarning(rssDate, ex);
                }
            }
        }
		
		return date;
	}
	
	
}
