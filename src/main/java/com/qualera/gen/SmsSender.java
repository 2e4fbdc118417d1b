package com.qualera.gen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands a text to the phone's SMS app, with the body and the number filled in. */
public class SmsSender {

    public static void send(Context context, String message, String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
        intent.putExtra("sms_body", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
