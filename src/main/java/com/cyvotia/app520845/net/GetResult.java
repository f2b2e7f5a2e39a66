/*
 * Carries a download's result code, open body stream and declared length.
 */
package com.cyvotia.app520845.net;

import java.io.InputStream;

public class GetResult {
    public InputStream stream = null;
    public int result;
    public long totalBytes = -1;
}
