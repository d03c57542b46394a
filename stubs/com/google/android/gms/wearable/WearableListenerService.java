/*
 * Stand-in for the Wearable data layer (see Wearable): the service that receives a node's
 * messages. As the framework would, the first message made for a declared service creates it on
 * the application context, and each message reaches onMessageReceived on the service's own
 * thread.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class WearableListenerService extends Service {
    private static final Map<String, WearableListenerService> running = new HashMap<>();
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only messages reach this stub's service; the library's also delivers data changes and other
     * events.
     */
    public void onMessageReceived(MessageEvent event) {
    }

    static void deliver(Context context, String className, MessageEvent event) {
        Context application = context.getApplicationContext();
        WearableListenerService service;
        synchronized (running) {
            service = running.get(className);
            if (service == null || service.getBaseContext() != application) {
                try {
                    service = (WearableListenerService) Class.forName(className).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                service.attachBaseContext(application);
                // onDestroy is never called here and the handler thread is never quit, unlike a
                // service the framework runs.
                service.onCreate();
                running.put(className, service);
            }
        }
        final WearableListenerService target = service;
        target.handler.post(() -> target.onMessageReceived(event));
    }
}
