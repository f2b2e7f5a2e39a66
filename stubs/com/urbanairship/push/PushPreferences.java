// Stand-in for Urban Airship's PushPreferences (push service library, not served by any registry).
package com.urbanairship.push;

public class PushPreferences {

	/** No registration happens without the network, so there is no push id. */
	public String getPushId() {
		return null;
	}
}
