/*
 * Keeps a navigation history, with the current location in lastLocation and the earlier ones on a
 * stack. add pushes the old current location, makes the new one current and first evicts the
 * oldest entries to stay within maxHistory. previous pops the newest earlier location and makes it
 * current; peekPrevious returns it without changing state. contains(String) reuses one shared
 * holder object.
 */
package com.cyvotia.app520845.history;

import java.util.Stack;

public class History
{
    private HistoryLocation lastLocation;
    private int maxHistory = 10;
    private final HistoryLocation holder = new HistoryLocation();
    private Stack<HistoryLocation> history = new Stack<HistoryLocation>();

    public HistoryLocation add(String url, String section, int view)
    {
        // Evicts the oldest stacked entries until there is room or none is left; size() counts
        // lastLocation too, so the total stays within maxHistory, except that a limit of 1 still
        // keeps one earlier location.
        while (size() >= maxHistory && !history.isEmpty())
            history.remove(history.firstElement());
        
        HistoryLocation loc = new HistoryLocation();
        loc.url = url;
        loc.view = view;
        loc.section = section;
        
        if (lastLocation != null) {
            history.add(lastLocation);
        }
        
        lastLocation = loc;
        
        return loc;
    }

    /**
     * The location that was current is dropped, not kept for a forward move. For example, after
     * adding A, B and C, previous returns B, and the history then holds A with B current.
     */
    public HistoryLocation previous()
    {
        if (history.size() == 0)
            return null;

        lastLocation = history.pop();

        return lastLocation; 
    }

    public HistoryLocation peekPrevious()
    {
        if (history.size() == 0)
            return null;

        return history.peek(); 
    }

    public final int size()
    {
        return history.size() + (lastLocation == null ? 0 : 1);
    }
    
    public final synchronized boolean contains(String url)
    {
        // The holder is shared across calls, so synchronized keeps two callers on this object from
        // overwriting its url between the set and the comparison.
        holder.url = url;
        return contains(holder);
    }
    
    /**
     * Stacked entries are matched with HistoryLocation's own equality, but the current location is
     * matched by url alone.
     */
    public final boolean contains(HistoryLocation location)
    {
        return  history.contains(location) ? true : 
                lastLocation == null ? false :
                lastLocation.url.equals(location.url);
    }

    public final int getMaxHistory()
    {
        return maxHistory;
    }

    public final void setMaxHistory(int maxHistory)
    {
        this.maxHistory = maxHistory;
    }
}
