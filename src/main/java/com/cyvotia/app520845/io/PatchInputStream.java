package com.cyvotia.app520845.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapFactory can fail on JPEG streams whose skip returns short; this one skips all that was
 * asked for, or up to the end of the stream.
 */
public class PatchInputStream extends FilterInputStream {

	public PatchInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		// For n of zero or less the loop does not run and 0 is returned.
		while (skipped < n) {
			long s = in.skip(n - skipped);
			// A zero skip ends the loop, so a stream at its end cannot spin forever. The result
			// may then be less than n.
			if (s == 0) {
				break;
			}
			skipped += s;
		}
		return skipped;
	}
}
