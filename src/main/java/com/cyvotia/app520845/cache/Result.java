/*
 * Integer status codes passed between cache loaders, callbacks and caches, plus two lookups: a map
 * from failure codes to string resources for user-facing text, and a map from codes to their
 * constant names for logging. Each code combines a high category bit, SUCCESS or RESULT_FAIL, with
 * a low detail value. Callers test the category with MASK and compare full codes for the detail.
 */
package com.cyvotia.app520845.cache;

import android.content.Context;

import com.cyvotia.app520845.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Result values returned from cache loader
 * tasks
 * 
 */
public final class Result
{
	/**
	 * Covers both category bits, so code & MASK equals SUCCESS only when the success bit is set
	 * and the fail bit is clear. For example, RESULT_FAIL_TIMEOUT 0x10001000 & MASK gives
	 * 0x10000000, a failure, while RESULT_NEW 0x01111111 gives 0x01000000, a success.
	 */
	public static final int MASK = 0x11000000;
	
	//Success masks
	public static final int SUCCESS = 0x01000000;
	
	//New
	public static final int RESULT_NEW = SUCCESS | 0x111111;
	
	//Normal
	public static final int RESULT_SUCCESS = SUCCESS | 0x0001;
	
	//Expired
	public static final int RESULT_SUCCESS_EXPIRED = 0x0100;
	
	//Cache
	public static final int RESULT_SUCCESS_CACHE = SUCCESS | 0x0010;
	
	//File 
	public static final int RESULT_SUCCESS_FILE = SUCCESS | 0x0011;
	
	//Fail
	public static final int RESULT_FAIL = 0x10000000;
	/**
	 * Detail values use only the hex digits 0 and 1, so 0x1010 is 4112, not 10. The fail bit keeps
	 * these codes apart from success codes with the same low part, such as RESULT_SUCCESS.
	 */
	public static final int RESULT_FAIL_NOT_FOUND = RESULT_FAIL | 0x0001;
	public static final int RESULT_FAIL_OUT_OF_MEMORY = RESULT_FAIL | 0x0010;
	public static final int RESULT_FAIL_IO_ERROR = RESULT_FAIL | 0x0011;
	public static final int RESULT_FAIL_UNKNOWN = RESULT_FAIL | 0x0100;
	
	public static final int RESULT_FAIL_NO_PROVIDER = RESULT_FAIL | 0x0101;
	public static final int RESULT_FAIL_TIMEOUT = RESULT_FAIL | 0x1000;
	public static final int RESULT_FAIL_INVALID_URL = RESULT_FAIL | 0x1001;
	public static final int RESULT_FAIL_DATA_TOO_LARGE = RESULT_FAIL | 0x1010;
	public static final int RESULT_FAIL_INTERNAL_ERROR = RESULT_FAIL | 0x1011;
	public static final int RESULT_FAIL_BAD_FEED = RESULT_FAIL | 0x0111;
	public static final int RESULT_FAIL_NO_CONNECTION = RESULT_FAIL | 0x1110; 
	
	
	
	/**
	 * Keys are failure codes only and values are string resource ids; success codes have no
	 * user-facing text.
	 */
	private static final Map<Integer, Integer> resultDescriptions;
	
	static {
		resultDescriptions = new TreeMap<Integer, Integer>();
		
		resultDescriptions.put(RESULT_FAIL_NOT_FOUND, R.string.RESULT_FAIL_NOT_FOUND);
		resultDescriptions.put(RESULT_FAIL_OUT_OF_MEMORY, R.string.RESULT_FAIL_OUT_OF_MEMORY);
		resultDescriptions.put(RESULT_FAIL_IO_ERROR, R.string.RESULT_FAIL_IO_ERROR);
		resultDescriptions.put(RESULT_FAIL_UNKNOWN, R.string.RESULT_FAIL_UNKNOWN);
		
		resultDescriptions.put(RESULT_FAIL_TIMEOUT, R.string.RESULT_FAIL_TIMEOUT);
		resultDescriptions.put(RESULT_FAIL_INVALID_URL, R.string.RESULT_FAIL_INVALID_URL);
		resultDescriptions.put(RESULT_FAIL_NO_PROVIDER, R.string.RESULT_FAIL_NO_PROVIDER);
		resultDescriptions.put(RESULT_FAIL_DATA_TOO_LARGE, R.string.RESULT_FAIL_DATA_TOO_LARGE);
		resultDescriptions.put(RESULT_FAIL_INTERNAL_ERROR, R.string.RESULT_FAIL_INTERNAL_ERROR);
		resultDescriptions.put(RESULT_FAIL_BAD_FEED, R.string.RESULT_FAIL_BAD_FEED);
		resultDescriptions.put(RESULT_FAIL_NO_CONNECTION, R.string.RESULT_FAIL_NO_CONNECTION);
	}
	
	/**
	 * A TreeMap keeps entries sorted by numeric code, so debugPrint lists success codes (0x01...)
	 * before failures (0x10...).
	 */
	private static Map<Integer, String> decoded = new TreeMap<Integer, String>();
	
	static
	{
		decoded.put(Result.RESULT_FAIL, "FAIL");
		decoded.put(Result.SUCCESS, "SUCCESS");
		
		decoded.put(Result.RESULT_NEW, "RESULT_NEW");
		
		decoded.put(Result.RESULT_SUCCESS, "RESULT_SUCCESS");
		
		decoded.put(Result.RESULT_SUCCESS_CACHE, "RESULT_SUCCESS_CACHE");
		
		decoded.put(Result.RESULT_SUCCESS_FILE, "RESULT_SUCCESS_FILE");
		
		//Failures
		decoded.put(Result.RESULT_FAIL_NOT_FOUND, "RESULT_FAIL_NOT_FOUND");
		decoded.put(Result.RESULT_FAIL_OUT_OF_MEMORY, "RESULT_FAIL_OUT_OF_MEMORY");
		decoded.put(Result.RESULT_FAIL_IO_ERROR, "RESULT_FAIL_IO_ERROR");
		decoded.put(Result.RESULT_FAIL_UNKNOWN, "RESULT_FAIL_UNKNOWN");
		decoded.put(Result.RESULT_FAIL_NO_PROVIDER, "RESULT_FAIL_NO_PROVIDER");
		
		decoded.put(Result.RESULT_FAIL_DATA_TOO_LARGE, "RESULT_FAIL_DATA_TOO_LARGE");
		decoded.put(Result.RESULT_FAIL_TIMEOUT, "RESULT_FAIL_TIMEOUT");
		decoded.put(Result.RESULT_FAIL_INVALID_URL, "RESULT_FAIL_INVALID_URL");
		decoded.put(Result.RESULT_FAIL_INTERNAL_ERROR, "RESULT_FAIL_INTERNAL_ERROR");
		decoded.put(Result.RESULT_FAIL_BAD_FEED, "RESULT_FAIL_BAD_FEED");
		decoded.put(Result.RESULT_FAIL_NO_CONNECTION, "RESULT_FAIL_NO_CONNECTION");
		

	}
	
	/**
	 * Returns null for any code not in the map, including combined or unlisted values.
	 */
	public final static String decode(int code)
	{
		return decoded.get(code);
	}
	
	
    /**
     * Prints each name and value, separated by tabs, to standard output rather than to the app
     * logger.
     */
    public final static void debugPrint()
    {
    	 Set<Integer> keys = decoded.keySet();
    	 Iterator<Integer> i = keys.iterator();
    	 Integer key;
    	 
    	 while(i.hasNext())
    	 {
    		 key = i.next();
    		 System.out.println(decoded.get(key) + "\t\t" + key);
    	 }
    	 
    }
    
    /**
     * Get the result description based upon the a known result
     * code.
     * 
     * @param context The context to use to get the string
     * @param result The result code
     * 
     * @return The result string
     */
    public final static String getResultDescription(Context context, final int result)
    {
    	
    	// A mapped failure code gives localized text from the context. Any other code falls back
    	// to its constant name, or to null if decode does not know it; for example,
    	// RESULT_SUCCESS_CACHE yields the text RESULT_SUCCESS_CACHE.
    	final Integer descriptionId = resultDescriptions.get(result);
    	if(descriptionId!=null)
    	{
    		return context.getString(resultDescriptions.get(result));
    	}
    	else
    	{
    		return Result.decode(result);
    	}
    }
}
