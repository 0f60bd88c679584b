// Stand-in for Google Play services' advertising id client, an ad service that no reachable registry
// serves. Like the real client it refuses the main thread; elsewhere it gives this device's id, here a
// random UUID made once per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * Declares none of the real client's checked exceptions; only the main-thread check fails.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("advertising id asked for on the main thread");
        }
        return new Info(DEVICE_ID);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
