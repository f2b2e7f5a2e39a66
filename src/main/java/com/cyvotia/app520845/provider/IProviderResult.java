/*
 * Holds loaded data together with an integer status code.
 */
package com.cyvotia.app520845.provider;

public interface IProviderResult<T>  {
    int getResult();
    T getData();
    void setResult(int result);
}
