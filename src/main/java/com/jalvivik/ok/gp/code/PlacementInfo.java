/*
 * Immutable description of one placement, stored by id in PlacementRegistry;
 * WebViewWrapper.loadPlacement loads the page at its url. All four values are fixed at
 * construction and have no setters.
 */
package com.jalvivik.ok.gp.code;

public class PlacementInfo {
    /** 0 = interactive, 1 = offer wall, 2 = GSpace */
    private final int type;
    private final int showMode;
    private final boolean preloaded;
    private final String url;

    public PlacementInfo(int type, int showMode, boolean preloaded, String url) {
        this.type = type;
        this.showMode = showMode;
        this.preloaded = preloaded;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public int getShowMode() {
        return showMode;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public String getUrl() {
        return url;
    }
}
