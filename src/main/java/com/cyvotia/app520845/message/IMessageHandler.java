/*
 * Contract for code that handles an Android Message on behalf of a BaseActivity.
 */
package com.cyvotia.app520845.message;

import android.os.Message;

import com.cyvotia.app520845.activity.BaseActivity;

public interface IMessageHandler {

    public void handleMessage(BaseActivity activity, Message msg);
}
