/*
 * Groups the dialog styling types; Alignment maps a text alignment to a Gravity value.
 */
package dialogs;

import android.view.Gravity;

/** Styles of the app's dialogs. */
public final class DialogStyles {
    public enum Alignment {
        LEFT(Gravity.START), CENTER(Gravity.CENTER_HORIZONTAL), RIGHT(Gravity.END);

        /**
         * The dialog builder passes this value to TextView.setGravity.
         */
        final int gravity;

        Alignment(int gravity) {
            this.gravity = gravity;
        }
    }

    private DialogStyles() {
    }
}
