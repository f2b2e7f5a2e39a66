/*
 * Download session meant to be sent once: destroy stores a "sent" flag and saves it, after which
 * shouldSend returns false.
 */
package com.cyvotia.app520845.session;

import android.content.Context;

public class NewDownload extends Session {

	public NewDownload() {
		super("download", SessionType.DOWNLOAD);
	}

	@Override
	public boolean destroy(Context context) throws Exception {
		// Make sure this session never fires again
		data.put("sent", "true");
		save(context);
		return false;
	}

	@Override
	public boolean shouldSend() {
		return !data.containsKey("sent");
	}
}
