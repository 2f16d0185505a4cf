/*
 * Handles intents on the IntentService worker thread. When an intent carries a "referrer" extra,
 * its value is passed to CommonUtils.trackInstall on a separate new thread. Also offers a
 * random-number helper and a stream-to-string reader.
 */
package com.dalsafen.lockerforwhatsapp.service;

import android.app.IntentService;
import android.content.Intent;

import app.locker.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class TrackingService extends IntentService {
    public TrackingService() {
        super(TrackingService.class.getName());
    }

    public long randomNumber() {
        // Truncating nextDouble() times 1234567 gives 0 to 1234566; for example, 0.5 yields
        // 617283.
        return (long) (new Random().nextDouble() * 1234567.0d);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            if (intent.hasExtra("referrer")) {
                final String referre = intent.getStringExtra("referrer");
                // Returns without waiting for tracking, and the surrounding try does not catch
                // errors inside that thread.
                new Thread(() -> CommonUtils.trackInstall(this, referre)).start();
            }
        } catch (Exception paramIntent) {
            paramIntent.printStackTrace();
        }
    }

    public final String readStreamToString(InputStream paramInputStream) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedWriter = null;
        try {
            bufferedWriter = new BufferedReader(new InputStreamReader(paramInputStream));
            String str;
            // Line terminators are dropped, so "a\nb" becomes "ab"; an IOException returns the
            // text read so far.
            while ((str = bufferedWriter.readLine()) != null) {
                stringBuffer.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    // Closing the reader also closes the caller's stream.
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }
}
