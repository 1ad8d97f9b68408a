// Stand-in for the Firebase Unity messaging plugin's MessageForwardingService (not served by any
// registry): it receives the notification tap that MainActivity forwards and keeps it (the plugin
// would hand it to its native code).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class MessageForwardingService extends Service {
    public static final List<Intent> received = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        received.add(intent);
        StringBuilder sb = new StringBuilder("MessageForwardingService ").append(intent.getAction());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            sb.append(' ').append(key).append('=').append(extras.get(key));
        }
        System.out.println(sb.append(" data=").append(intent.getData()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
