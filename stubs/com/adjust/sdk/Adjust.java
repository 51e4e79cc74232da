// Stand-in for the Adjust SDK (v4 API): the members this app calls. Nothing is sent anywhere;
// tracked events are kept in a list so that they can be seen.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    private static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

    public static void onCreate(AdjustConfig adjustConfig) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    /** The events tracked so far, oldest first. */
    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }
}
