/*
 * Something a data provider can fetch, located by a URL.
 */
package com.cyvotia.app520845.provider;

public interface IProvidable {
    String getUrl();
}
