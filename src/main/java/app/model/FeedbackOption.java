package app.model;

/** A reason the user can tick on the feedback form. */
public class FeedbackOption {
    private boolean checked;
    private final String text;

    /** The third argument is not kept: callers pass null. */
    public FeedbackOption(boolean checked, String text, Object unused) {
        this.checked = checked;
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getText() {
        return text;
    }
}
