// Stand-in for Google Cloud Messaging (Google's push service, not served): registration hands out an id
// for this install and sender, upstream messages are kept in `sent`, and a delivered message's type is
// read from the "message_type" extra as the push host sets it ("gcm" when absent).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final List<Bundle> sent = new ArrayList<Bundle>();
    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging(context);
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
        String key = context.getPackageName() + ":" + String.join(",", senderIds);
        return "APA91-" + UUID.nameUUIDFromBytes(key.getBytes()).toString();
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        Bundle message = new Bundle(data);
        message.putString("to", to);
        message.putString("message_id", msgId);
        sent.add(message);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
