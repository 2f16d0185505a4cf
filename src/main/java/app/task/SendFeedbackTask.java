/*
 * Builds a URL-encoded form from the user's e-mail, the reason and the package name, adds the log
 * text when the constructor asked for it, and POSTs it to ServerUrls.feedback on the background
 * thread. The status code becomes a ScanResult in doInBackground, which onPostExecute hands to the
 * ResultCallback.
 */
package app.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalsafen.lockerforwhatsapp.service.LogService;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.callback.ResultCallback;
import app.locker.AppConstants;
import app.locker.ScanResult;
import app.locker.ServerUrls;

/**
 * Sends the feedback form to the feedback server: execute(reason, logFilePath, email). With the log
 * attached, the given file (or else the log LogService writes) goes along. Reports SUCCESS when the
 * server answers 200, FAILED on another answer and FALIURE when it cannot be reached.
 */
public class SendFeedbackTask extends AsyncTask<String, Void, ScanResult> {
    private final Context context;
    private final boolean attachLog;
    private final ResultCallback callback;

    public SendFeedbackTask(Context context, boolean attachLog, ResultCallback callback) {
        // Keeps the application context, so a request that is still running does not hold on to
        // the screen that started it.
        this.context = context.getApplicationContext();
        this.attachLog = attachLog;
        this.callback = callback;
    }

    @Override
    protected ScanResult doInBackground(String... params) {
        // Callers must pass exactly these three strings, in this order.
        String reason = params[0], filePath = params[1], email = params[2];
        try {
            Uri.Builder form = new Uri.Builder()
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("reason", reason)
                    .appendQueryParameter("app", context.getPackageName());
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the file
            // named AppConstants.logFileName in LogService's log folder.
            File log = TextUtils.isEmpty(filePath) ? new File(String.valueOf(LogService.logPath), AppConstants.logFileName) : new File(filePath);
            if (attachLog && log.isFile()) {
                form.appendQueryParameter("log", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.feedback).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // Uri.Builder has already percent-encoded each value, so an encoded query such as
                // email=a%40b.c&reason=... is a valid body for the Content-Type set above.
                out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status sends the request and blocks until the server answers.
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == HttpURLConnection.HTTP_OK ? ScanResult.SUCCESS : ScanResult.FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            return ScanResult.FALIURE;
        }
    }

    @Override
    protected void onPostExecute(ScanResult result) {
        // Runs on the main thread, so the callback may update views.
        callback.onResult(result);
    }
}
