package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising-id client (not served): this build has no
 * advertising-id service, so every lookup fails as it does on a device without Play services.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("no advertising-id service on this device");
    }

    public static final class Info {
        public String getId() {
            // Fixed null; the library returns the device's advertising id.
            return null;
        }
    }
}
