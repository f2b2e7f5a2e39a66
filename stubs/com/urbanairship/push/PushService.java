// Stand-in for Urban Airship's PushService (push service library, not served by any registry); no network.
package com.urbanairship.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PushService extends Service {

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("UAirship", "push service started");
	}

	@Override
	public void onDestroy() {
		Log.i("UAirship", "push service stopped");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
