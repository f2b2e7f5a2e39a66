/*
 * Reports whether an ad request succeeded or failed, with error details.
 */
package com.cyvotia.app520845.ads;

public interface IAdUpdateCallback {
    void onAdUpdateSucceeded();

    void onAdUpdateFailed(int errorCode, String errorMessage);
}
