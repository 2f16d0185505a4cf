package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Objects;

/**
 * A WhatsApp chat in the lock list: its title, whether it is locked, whether it is ticked on the
 * remove-chats screen, and the index of its circle colour in R.array.random_colors. Two entries are
 * equal when name and locked state match, so a lookup with a probe tells locked chats from unlocked ones.
 */
@Entity
public class ChatEntry implements Serializable {

    @PrimaryKey(autoGenerate = true)
    public int chatId;
    private String name;
    private boolean locked;
    private boolean selected;
    private int colorIndex;

    public ChatEntry() {
    }

    @Ignore
    public ChatEntry(String name, boolean locked, boolean selected, int colorIndex) {
        this.name = name;
        this.locked = locked;
        this.selected = selected;
        this.colorIndex = colorIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /** Sets the primary key, which an update matches the stored row by. */
    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatEntry)) {
            return false;
        }
        ChatEntry other = (ChatEntry) o;
        return locked == other.locked && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, locked);
    }

    @NonNull
    @Override
    public String toString() {
        return "ChatEntry{chatId=" + chatId + ", name=" + name + ", locked=" + locked + ", selected=" + selected + ", colorIndex=" + colorIndex + "}";
    }
}
