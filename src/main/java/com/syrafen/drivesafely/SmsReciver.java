/*
 * Formats every PDU of an SMS broadcast as "Message from <sender>. <body>" and speaks it through
 * this receiver's single TextToSpeech. The "read" flag in MyPrefs is checked on each broadcast and
 * defaults to true, so reading stays on until it is switched off.
 */
package com.syrafen.drivesafely;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads each incoming SMS aloud, sender and text, while the "read" setting is on. The speech
 * engine starts with the first message; what arrives before it is ready waits in unread.
 */
public class SmsReciver extends BroadcastReceiver implements TextToSpeech.OnInitListener {
    /**
     * Cleared after each batch is spoken; while initialisation has failed, texts keep collecting
     * here.
     */
    private final List<String> unread = new ArrayList<>();
    private TextToSpeech textToSpeech;
    private boolean ready = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("read", true))
            return;
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent))
            unread.add("Message from " + sms.getDisplayOriginatingAddress() + ". " + sms.getDisplayMessageBody());
        // Only the first broadcast creates the engine, and its messages wait here until onInit.
        if (textToSpeech == null)
            textToSpeech = new TextToSpeech(context.getApplicationContext(), this);
        else if (ready)
            speakUnread();
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready)
            speakUnread();
    }

    private void speakUnread() {
        for (String text : unread)
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        unread.clear();
    }
}
