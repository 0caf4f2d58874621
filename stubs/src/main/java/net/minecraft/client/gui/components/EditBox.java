// Stand-in for a text field (Minecraft client): value with filter, max length (default 32), responder and editable flag.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    public static final int DEFAULT_MAX_LENGTH = 32;
    private final Font font;
    private String value = "";
    private int maxLength = DEFAULT_MAX_LENGTH;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    @Nullable private Consumer<String> responder;
    @Nullable private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public EditBox(Font font, int width, int height, Component message) { this(font, 0, 0, width, height, message); }

    public String getValue() { return value; }

    /** Sets the text when the filter admits it, cut to the max length, and tells the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setResponder(@Nullable Consumer<String> responder) { this.responder = responder; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public void setHint(Component hint) { this.hint = hint; }

    /**
     * Host: the user selects all and types text. Control characters are dropped and the text is cut to the max length;
     * nothing changes when the box is not editable or hidden, or when the filter rejects the result.
     */
    public boolean typeText(String text) {
        if (!editable || !visible) return false;
        StringBuilder sb = new StringBuilder();
        text.codePoints().filter(c -> c >= 32 && c != 127).forEach(sb::appendCodePoint);
        String next = sb.length() > maxLength ? sb.substring(0, maxLength) : sb.toString();
        if (!filter.test(next)) return false;
        value = next;
        changed();
        return true;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!editable || !isFocused() || c < 32 || c == 127 || value.length() >= maxLength) return false;
        String next = value + c;
        if (!filter.test(next)) return false;
        value = next;
        changed();
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) { setFocused(true); }

    public Font font() { return font; }
}
