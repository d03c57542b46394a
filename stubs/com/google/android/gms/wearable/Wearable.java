/*
 * Stand-in for the Wearable data layer of Google Play services, which needs Play services and a
 * paired device that this host lacks. It joins the nodes of one process: each WearableListener-
 * Service that the manifest declares (action com.google.android.gms.wearable.MESSAGE_RECEIVED)
 * serves the node named by its meta-data com.google.android.gms.wearable.NODE, and a component
 * runs on the node its own meta-data names. A message sent to a node reaches that node's service.
 */
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Wearable {
    static final String NODE = "com.google.android.gms.wearable.NODE";
    static final String MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("Wearable.API", new ClientBuilder(), new Api.ClientKey<LocalClient>());
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }

    /** The node the context's component runs on, as its meta-data in the manifest says. */
    static String localNode(Context context) {
        PackageManager manager = context.getPackageManager();
        // The node is read from the manifest entry of the context's own class, so only a declared
        // activity or service has one; any other context, such as the application, gives null.
        ComponentName name = new ComponentName(context, context.getClass());
        ComponentInfo info;
        try {
            info = manager.getActivityInfo(name, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                info = manager.getServiceInfo(name, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e2) {
                return null;
            }
        }
        return info.metaData == null ? null : info.metaData.getString(NODE);
    }

    /** Each node the manifest declares a listener service for, with that service's class. */
    static Map<String, String> services(Context context) {
        Map<String, String> services = new LinkedHashMap<>();
        Intent intent = new Intent(MESSAGE_RECEIVED).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            Bundle meta = info.serviceInfo.metaData;
            // A later service naming the same node replaces an earlier one.
            if (meta != null && meta.getString(NODE) != null)
                services.put(meta.getString(NODE), info.serviceInfo.name);
        }
        return services;
    }

    /** Connects at once: the nodes live in this process. */
    private static class ClientBuilder extends Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions> {
        @Override
        public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                       GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
            // The failed listener, settings and options go unused, so a connection never fails
            // here, unlike the library, which reports failures such as missing Play services
            // through that listener.
            return new LocalClient(looper, callbacks);
        }
    }

    static class LocalClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks report) {
            handler.post(() -> {
                connected = true;
                report.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                callbacks.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void disconnect(String reason) {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Stays false even while the posted connect is pending, where the library's client
            // reports connecting.
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return "";
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            // Play services are never needed here, unlike the library's clients, which require
            // them.
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
