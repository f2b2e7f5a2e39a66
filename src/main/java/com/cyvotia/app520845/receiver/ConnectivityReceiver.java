/*
 * Recomputes the device's connection state on each broadcast it receives and stores it in the
 * process-wide ConnectionSystem. The state becomes AIRPLANE_MODE, CONNECTED or DISCONNECTED, so
 * other code reads connectivity from ConnectionSystem instead of querying the platform itself.
 */
package com.cyvotia.app520845.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.systems.ConnectionSystem;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.ConnectionUtils;

/**
 * 
 * Class to check for Connectivity
 * 
 */
public class ConnectivityReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionSystem connectionSystem = SystemManager.getInstance().getConnectionSystem();

        // Airplane mode takes precedence; otherwise the state follows the active network.
        boolean isAirplaneModeOn = ConnectionUtils.isAirplaneModeOn(context);
        if (isAirplaneModeOn) {
            LogSystem.getLogger().info("Airplane mode on");
            connectionSystem.setConnectionState(ConnectionSystem.State.AIRPLANE_MODE);
            // Returning here stops the network check below from overwriting the AIRPLANE_MODE
            // state.
            return;
        }

        // Any network reported available, of whatever type, counts as CONNECTED.
        connectionSystem.setConnectionState(ConnectionUtils.isNetworkAvailable(context)
                ? ConnectionSystem.State.CONNECTED : ConnectionSystem.State.DISCONNECTED);
    }
}
