/*
 * Providable that simply returns the URL it was constructed with.
 */
package com.cyvotia.app520845.provider;

public class SimpleUrlProvidable implements IProvidable {
    private String url;

    public SimpleUrlProvidable(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
