/*
 * Lists five modes of a password screen. allValues returns them in declaration order as a new
 * array on each call, so changing the returned array does not affect the enum.
 */
package app.locker;

public enum PasswordMode {
    UNLOCK,
    CHANGE_PASSWORD,
    CONFIRM_PASSWORD,
    CREATE_PASSWORD,
    UPDATE_TEXT;


    public static PasswordMode[] allValues() {
        return new PasswordMode[]
                {
                        UNLOCK,
                        CHANGE_PASSWORD,
                        CONFIRM_PASSWORD,
                        CREATE_PASSWORD,
                        UPDATE_TEXT
                };
    }



}
