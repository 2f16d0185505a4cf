package app.model;

/** A row of a single-choice list: its text and whether it is the chosen one. */
public class ChoiceItem {
    public String text;
    public boolean checked;

    public ChoiceItem(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }
}
