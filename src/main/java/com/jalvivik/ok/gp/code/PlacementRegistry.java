/*
 * Holds placements by id; getPlacements returns the live map, so entries are added through it, as
 * the tests do.
 */
package com.jalvivik.ok.gp.code;

import java.util.HashMap;
import java.util.Map;

public class PlacementRegistry {
    private final Map<String, PlacementInfo> placements = new HashMap<>();

    public Map<String, PlacementInfo> getPlacements() {
        return placements;
    }
}
