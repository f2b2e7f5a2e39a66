/*
 * Callback that receives a single text message.
 */
package com.cyvotia.app520845.event;

public interface IMessageCallback {

	void onMessage(String msg);
}
