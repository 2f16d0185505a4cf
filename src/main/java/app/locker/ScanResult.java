/*
 * Lists seven scan outcomes. allValues builds a new array in declaration order, the same order as
 * values(), so callers can change it without affecting the enum.
 */
package app.locker;

public enum ScanResult {
    SUCCESS,
    EOF_SUCCESS,
    FAILED,
    INTERRUPTED,
    ERROR,
    FALIURE,
    MALICIOUS;


    public static ScanResult[] allValues() {
        return new ScanResult[]
                {
                        SUCCESS,
                        EOF_SUCCESS,
                        FAILED,
                        INTERRUPTED,
                        ERROR,
                        FALIURE,
                        MALICIOUS
                };
    }


}
