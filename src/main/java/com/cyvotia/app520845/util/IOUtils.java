/*
 * Two readers that drain a stream to its end: one returns a single string in a named charset, the
 * other returns its lines.
 */
package com.cyvotia.app520845.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads whole streams; the streams are left open for the caller to close.
 */
public final class IOUtils {

	public static String read(InputStream in, String charsetName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Decoding happens once, at the end, so a multibyte character split across two buffer
		// reads still decodes correctly.
		return out.toString(charsetName);
	}

	public static String[] readLines(InputStream in) throws IOException {
		// No charset is given, so the platform default decodes the bytes; readLine drops the line
		// terminators.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
		return lines.toArray(new String[lines.size()]);
	}
}
