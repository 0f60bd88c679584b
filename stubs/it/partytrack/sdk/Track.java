// Stand-in for the PartyTrack attribution SDK, an ad service that is not rebuilt here: it logs what it
// would send with android.util.Log under the tag "PartyTrack".
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
    private static final String TAG = "PartyTrack";

    public static void start(Context context, int appId, String appKey) {
        Log.i(TAG, "start " + context.getPackageName() + " app " + appId + " key " + appKey);
    }

    public static void event(int eventId) {
        Log.i(TAG, "event " + eventId);
    }
}
