package com.drabetia.phrasebook;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.activity.ConfirmationActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Sends one message to every connected node, or to the one node given. It blocks on connection
 * and on each send, so it must run off the main thread. The error handler is messaged when there
 * is no client or no connected node.
 */
public class MessageRunnable implements Runnable {
    public MessageRunnable(Context context, String t, String m, boolean h, Handler eh) {
        this(context, t, m, h, eh, false);
    }

    /** The phone's answer of type t to the one node nodeId. */
    public MessageRunnable(Context context, String t, String m, Handler eh, String nodeId) {
        this(context, t, m, false, eh, false);
        this.nodeId = nodeId;
    }

    public MessageRunnable(Context context, String t, String m, boolean h, Handler eh, boolean r) {
        mContext=context;
        // The message path is the package name plus the type, e.g.
        // "com.drabetia.phrasebook:init". showPhone tests the suffix of this path.
        type=mContext.getPackageName()+":"+t;
        message=m;
        showPhone=h;
        timeout=r;
        error_handler=eh;
    }

    Context mContext;
    Handler error_handler;
    String type="";
    String message="";
    boolean showPhone=false;
    boolean timeout=false;
    String nodeId=null;

    public void run() {
        GoogleApiClient client=SharedClass.getGoogleApiClient(mContext);
        if(timeout){
            TimerTask timerTask=new TimerTask() {
                @Override
                public void run() {
                    if(error_handler!=null){
                        error_handler.sendMessage(new Message());
                    }
                }
            };
            Timer timer=new Timer();
            // Fires 30000 ms later whether or not the send succeeded, so the handler must tolerate
            // a late or extra call.
            timer.schedule(timerTask, 30000);
        }

        if(client!=null){
            // Waits at most 10 seconds for the connection.
            client.blockingConnect(10, TimeUnit.SECONDS);
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
            List<Node> node_list = nodes.getNodes();
            if(!node_list.isEmpty()) {
                if(showPhone){
                    Intent intent = new Intent(mContext, ConfirmationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // "open" requests show a different confirmation animation from the others.
                    if(type.endsWith("open")){
                        intent.putExtra("animation_type", 2);
                    }
                    else{
                        intent.putExtra("animation_type", 1);
                    }
                    mContext.startActivity(intent);
                }

                for (Node node : node_list) {
                    // An answer goes to the node that asked alone.
                    if (nodeId != null && !nodeId.equals(node.getId()))
                        continue;
                    // A null message is sent with no payload.
                    if (message != null) {
                        Wearable.MessageApi.sendMessage(
                                client, node.getId(), type, message.getBytes()).await();
                    }
                    else {
                        Wearable.MessageApi.sendMessage(
                                client, node.getId(), type, null).await();
                    }
                }
            }
            else{
                if(error_handler!=null){
                    error_handler.sendMessage(new Message());
                }
            }
            // Disconnects only after every node has been sent its message.
            client.disconnect();
        }
        else{
            if(error_handler!=null){
                error_handler.sendMessage(new Message());
            }
        }
    }
}
