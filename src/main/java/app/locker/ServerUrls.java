package app.locker;

/**
 * The one place for the addresses of the servers the app talks to. Each defaults to the address the
 * app was written for; a run on another host (a test, a local replacement) points them elsewhere.
 */
public final class ServerUrls {
    /** Sends the PIN to the recovery e-mail: query parameters email and passowrd. */
    public static String mailSender = "https://mail.example/sendy/api_to_send_lockforwhatsapp.php";
    /** Records an install with its referrer. */
    public static String installTracking = "https://www.installs.example/InstallTracking.aspx";
    /** Receives the feedback form: POST fields email, reason and log. */
    public static String feedback = "https://www.appvendor.example/feedback";
    /** The store page whose "Current Version" the update check reads; the package name is appended. */
    public static String storePage = "https://play.google.com/store/apps/details?id=";

    private ServerUrls() {
    }
}
