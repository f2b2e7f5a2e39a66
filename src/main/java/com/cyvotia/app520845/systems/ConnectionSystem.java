/*
 * Sets the starting state at creation from airplane mode alone, and reports CONNECTED otherwise
 * without probing the network. After that, the state changes through setConnectionState.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;

import com.cyvotia.app520845.util.ConnectionUtils;

/**
 * Holds whether the device is connected, disconnected or in airplane mode.
 */
public class ConnectionSystem extends BaseSystem {

	public static enum State { CONNECTED, DISCONNECTED, AIRPLANE_MODE }

	/**
	 * Also CONNECTED before creation.
	 */
	private State connectionState = State.CONNECTED;

	@Override
	protected synchronized boolean doOnCreate(Context context) throws Exception {

		if (ConnectionUtils.isAirplaneModeOn(context)) {
			connectionState = State.AIRPLANE_MODE;
		}
		else {
			connectionState = State.CONNECTED;
		}

		return true;
	}

	public final State getConnectionState() {
		return connectionState;
	}

	public final void setConnectionState(State connectionState) {
		this.connectionState = connectionState;
	}
}
