/*
 * Reads and writes JSONObjects as text over streams, and offers getters that return a default
 * instead of throwing when a key is missing or JSON null.
 */
package com.cyvotia.app520845.util;

import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assists in reading JSON structures.
 * 
 */
public final class JSONUtils {
    
    /**
     * Reads the inputstream as a JSONObject.
     */
    static public final JSONObject read(InputStream is) throws Exception {
        // The whole stream is read as UTF-8 text before parsing.
        String jsonStr = IOUtils.read(is, "UTF-8");
        return new JSONObject(jsonStr);
    }
    
    /**
     * Writes the json object to the stream.
     */
    final static public void write(JSONObject obj, OutputStream out) throws Exception {
        String jsonStr = obj.toString();
        // getBytes uses the platform default charset, unlike read's UTF-8.
        out.write(jsonStr.getBytes());
        out.flush();
    }
    
    public static String getStringValue(JSONObject obj, String key) throws JSONException {
    	// A missing key or explicit JSON null both yield "" rather than an exception; a present
    	// non-null value goes through getString.
    	if((obj.has(key) && !obj.isNull(key))) {
    		return obj.getString(key);
    	} else {
    		return "";
    	}
    }
    
    public static boolean getBooleanValue(JSONObject obj, String key) throws JSONException {
    	// Missing or null gives false; getBoolean can still throw for a value it cannot read as a
    	// boolean.
    	if((obj.has(key) && !obj.isNull(key))) {
    		return obj.getBoolean(key);
    	} else {
    		return false;
    	}
    }
    
    public static Object getValue(JSONObject obj, String key) throws JSONException {
    	// Missing or null both come back as Java null, so callers cannot tell the two apart.
    	if((obj.has(key) && !obj.isNull(key))) {
    		return obj.get(key);
    	} else {
    		return null;
    	}
    }
    
}
