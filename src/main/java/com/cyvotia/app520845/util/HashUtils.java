/*
 * Computes MD5 hex strings through one shared MessageDigest, created when the class loads and
 * again on demand if that failed.
 */
package com.cyvotia.app520845.util;

import com.cyvotia.app520845.error.ErrorHandler;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    
    /**
     * A MessageDigest keeps state, so getMd5Hash is synchronized to keep concurrent calls on this
     * shared instance apart.
     */
    static MessageDigest md = null;
    
    static {
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            // On failure md stays null and getMd5Hash retries the lookup.
            ErrorHandler.handleException(ex);
        }
    }
    
    public static synchronized String getMd5Hash(String s) {
        
        try {
            if (md==null) {
                md = MessageDigest.getInstance("MD5");
            }
            
            // String.getBytes uses the platform default charset.
            byte[] messageDigest = md.digest(s.getBytes());
            BigInteger number = new BigInteger(1,messageDigest);
            String md5 = number.toString(16);
            
            // BigInteger drops leading zeros, so a digest starting with a zero byte yields fewer
            // than 32 hex digits; zeros are prepended back to the fixed 32-character width.
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            
            return md5;
            
        } catch(NoSuchAlgorithmException ex) {
            ErrorHandler.handleException(ex);
            // If MD5 is unavailable the input is returned unchanged.
            return s;
        }
    }

}
