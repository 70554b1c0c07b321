/*
 * Receives a broadcast carrying a sign result and passes that string to a newly constructed
 * WebActivity through its receiver method.
 */
package com.g4b.g4bidssdk.broadcastReciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.g4b.g4bidssdk.activity.WebActivity;

public class signBroadcastReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the intent carries no such extra.
        String signResult=intent.getStringExtra("signResult");

        WebActivity webActivity=new WebActivity(context);
        webActivity.receiver(signResult);
    }
}
