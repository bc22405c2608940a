/*
 * A process-wide set of the placement ids on screen; both methods lock on the single instance, so
 * every thread sees one consistent set.
 */
package com.jalvivik.ok.gp.code;

import java.util.HashSet;
import java.util.Set;

/**
 * Records which placements are on screen.
 */
public class ShowStateTracker {
    public static final ShowStateTracker Singleton = new ShowStateTracker();

    private final Set<String> showing = new HashSet<>();

    /**
     * Adding an id twice keeps one entry, so a single false clears it.
     */
    public synchronized void setShowing(String placementId, boolean isShowing) {
        if (isShowing) {
            showing.add(placementId);
        } else {
            showing.remove(placementId);
        }
    }

    public synchronized boolean isShowing(String placementId) {
        return showing.contains(placementId);
    }
}
