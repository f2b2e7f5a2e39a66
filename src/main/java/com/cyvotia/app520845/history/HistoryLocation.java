package com.cyvotia.app520845.history;

/**
 * One place in the navigation history: the feed url, the section name and the view id.
 */
public class HistoryLocation
{
    /**
     * Public fields set directly; none is checked for null.
     */
    public String url;
    public String section;
    public int view;
}
