/*
 * Builds the recovery-e-mail prompt from a layout resource and styles it through a builder. The
 * dialog's constructor inflates the layout and wires both buttons to the listener, so build can
 * look up and fill every view right after construction. The listener is read at click time, so
 * setListener may be called after build. Each builder setter only stores a value; nothing reaches
 * the views until build.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.R;

/**
 * Asks, after the first unlock, for a recovery e-mail: a title, a message, a setup button and a skip
 * button. The listener hears which was tapped; the caller dismisses the dialog.
 */
public class RecoveryEmailDialog extends Dialog {

    public interface RecoveryEmailListener {
        void onSetup();

        void onSkip();
    }

    private RecoveryEmailListener listener;

    private RecoveryEmailDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recovery_email_dialog);
        findViewById(R.id.txtSetup).setOnClickListener(v -> {
            // With no listener set, a tap does nothing and the dialog stays open.
            if (listener != null) listener.onSetup();
        });
        findViewById(R.id.txtSkip).setOnClickListener(v -> {
            if (listener != null) listener.onSkip();
        });
    }

    public void setListener(RecoveryEmailListener listener) {
        this.listener = listener;
    }

    /**
     * The title and setup label are required, and everything else has a default. The setters
     * return nothing, so they cannot be chained.
     */
    public static class RecoveryEmailDialogBuilder {
        private final Context context;
        private final String title;
        private final String setupLabel;
        /**
         * If they are never set, the message and skip label show as empty text.
         */
        private String message = "";
        private String skipLabel = "";
        private boolean cancelable = true;
        private Typeface typeface = Typeface.DEFAULT;
        /**
         * Both colours start at 0, which setTextColor draws as transparent, so callers set them
         * before build.
         */
        private int primaryColor;
        private int secondaryColor;
        private boolean dividerVisible = true;
        private DialogStyles.Alignment titleAlignment = DialogStyles.Alignment.LEFT;
        private DialogStyles.Alignment messageAlignment = DialogStyles.Alignment.LEFT;
        private boolean backgroundEnabled = true;

        public RecoveryEmailDialogBuilder(Context context, String title, String setupLabel) {
            this.context = context;
            this.title = title;
            this.setupLabel = setupLabel;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSkipLabel(String skipLabel) {
            this.skipLabel = skipLabel;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

        public void setPrimaryColor(int color) {
            primaryColor = color;
        }

        public void setSecondaryColor(int color) {
            secondaryColor = color;
        }

        public void setDividerVisible(boolean visible) {
            dividerVisible = visible;
        }

        public void setTitleAlignment(DialogStyles.Alignment alignment) {
            titleAlignment = alignment;
        }

        public void setMessageAlignment(DialogStyles.Alignment alignment) {
            messageAlignment = alignment;
        }

        /** Without a background the dialog's own card background is left off. */
        public void setBackgroundEnabled(boolean enabled) {
            backgroundEnabled = enabled;
        }

        /**
         * Each call makes a new dialog from the builder's current values, so one builder can
         * produce several dialogs.
         */
        public RecoveryEmailDialog build() {
            RecoveryEmailDialog dialog = new RecoveryEmailDialog(context);
            // Controls whether the back key can cancel the dialog.
            dialog.setCancelable(cancelable);
            TextView titleView = dialog.findViewById(R.id.title);
            TextView messageView = dialog.findViewById(R.id.titleMessage);
            TextView setupView = dialog.findViewById(R.id.txtSetup);
            TextView skipView = dialog.findViewById(R.id.txtSkip);
            titleView.setText(title);
            titleView.setGravity(titleAlignment.gravity);
            messageView.setText(message);
            messageView.setGravity(messageAlignment.gravity);
            setupView.setText(setupLabel);
            skipView.setText(skipLabel);
            // One typeface applies to all four texts.
            for (TextView view : new TextView[]{titleView, messageView, setupView, skipView}) {
                view.setTypeface(typeface);
            }
            // The title and setup label share the primary colour, and skip takes the secondary
            // one; the message keeps its colour from the layout.
            titleView.setTextColor(primaryColor);
            setupView.setTextColor(primaryColor);
            skipView.setTextColor(secondaryColor);
            // Unlike INVISIBLE, GONE also frees the space the divider takes.
            dialog.findViewById(R.id.divider).setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
            if (!backgroundEnabled) {
                dialog.findViewById(R.id.id_FrameLayout_adp).setBackground(null);
            }
            return dialog;
        }
    }
}
