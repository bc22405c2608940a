/*
 * Each public method fixes a placement kind and passes it to one of two private formatters. These
 * log shows at info level and failures at error level under the ShowReporter tag, and the tests
 * read the lines back from that tag.
 */
package com.jalvivik.ok.gp.code;

import android.util.Log;

import com.jalvivik.ok.gp.utils.Error;

/**
 * Reports each show and show error of a placement as one log line.
 */
public class ShowReporter {
    private static final String TAG = "ShowReporter";

    public static void reportInteractiveShown(String placementId) {
        reportShown("Interactive", placementId);
    }

    public static void reportOfferWallShown(String placementId) {
        reportShown("OfferWall", placementId);
    }

    public static void reportGSpaceShown(String placementId) {
        reportShown("GSpace", placementId);
    }

    public static void reportInteractiveError(String placementId, Error error) {
        reportError("Interactive", placementId, error);
    }

    public static void reportOfferWallError(String placementId, Error error) {
        reportError("OfferWall", placementId, error);
    }

    public static void reportGSpaceError(String placementId, Error error) {
        reportError("GSpace", placementId, error);
    }

    private static void reportShown(String kind, String placementId) {
        // For example, reportOfferWallShown("wall") logs OfferWall shown: wall.
        Log.i(TAG, kind + " shown: " + placementId);
    }

    private static void reportError(String kind, String placementId, Error error) {
        // error must not be null, since its code and message are both read; a null message is
        // written as null.
        Log.e(TAG, kind + " show error: " + placementId + ", code = " + error.getCode() + ", msg = " + error.getMessage());
    }
}
