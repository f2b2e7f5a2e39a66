/*
 * Asynchronous result contract in which each outcome carries an index naming the request that
 * finished.
 */
package com.cyvotia.app520845.event;

public interface ICallback<T> extends IMessageCallback{
	void onCompleteImmediate(T t, Integer index);
	void onCompleteUI(T t, Integer index);//ui thread
	void onError(Exception e, Integer index);
	
	
}
