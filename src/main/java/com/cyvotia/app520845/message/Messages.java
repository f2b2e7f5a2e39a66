/*
 * Holds two kinds of constants: int codes that tell message or request kinds apart, and string
 * keys for values carried with them.
 */
package com.cyvotia.app520845.message;

/**
 * Defines constants for all of the custom Messages sent around the system.
 *
 */
public final class Messages {

    public static final String KEY_LAT = "lat";
    public static final String KEY_LONG = "long";

    /**
     * Message codes use the 100xx range and are not in declaration order: 10001 to 10008 plus
     * 10099. A new code must not reuse a taken value.
     */
    public static final int FEED_LOADED = 10001;
    public static final int IMAGE_LOADED = 10002;
    public static final int ALBUM_LOADED = 10003;

    public static final int STATUS_MSG = 10099;


    public static final String KEY_CAPTION = "caption";
	public static final String KEY_TEXT = "text";
	public static final String KEY_VIEW = "view";
    public static final String KEY_SECTION_VIEW = "section_view";
    public static final String KEY_SECTION = "section";
    public static final String KEY_URL = "url";
    public static final String KEY_VALUE = "value";
    public static final String KEY_RESULT = "result";

    // FIXME move into page; these shouldn't be here
    public static final int FEED_ERROR = 10006;
    public static final int RELOAD_ERROR = 10007;
    public static final int CONNECTION_ERROR = 10008;

    public static final int LIST_ADAPTER_RELOAD = 10004;

    //FIXME move into MediaAlbumPageView
    public static final int ALBUM_ADAPTER_RELOAD = 10005;

	/**
	 * The REQUEST_ codes sit in a separate 9000 range, apart from the 100xx message codes.
	 */
	public static final int REQUEST_VIEW_DIRECT = 9000;
	public static final int REQUEST_PHONEGAP = 9001;

	public static final String KEY_FEED_URL = "feed_url";

	public static final String KEY_ENTRY_URL = "entry_url";
	
}
