// Stand-in for MutableComponent (Minecraft): a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

/**
 * An index outside the arguments gives an empty string in this stub; Minecraft's translatable
 * contents instead fail formatting and show the whole format string unformatted.
 */
public class MutableComponent implements Component {
    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    protected MutableComponent(Contents contents) {
        this.contents = contents;
    }

    public static MutableComponent create(Contents contents) { return new MutableComponent(contents); }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    @Override
    public String getContentsString() { return contents.text(); }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents.text());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(contents);
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && contents.equals(m.contents) && style.equals(m.style) && siblings.equals(m.siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(contents, style, siblings); }

    @Override
    public String toString() { return getString(); }

    /** Literal text, or a translation key with fallback and arguments (formatted with %s / %n$s / %%). */
    public record Contents(@Nullable String literal, @Nullable String key, @Nullable String fallback, Object[] args) {
        public static Contents literal(String text) { return new Contents(Objects.requireNonNull(text), null, null, new Object[0]); }

        public static Contents translatable(String key, @Nullable String fallback, Object[] args) {
            return new Contents(null, Objects.requireNonNull(key), fallback, args == null ? new Object[0] : args.clone());
        }

        public String text() {
            if (literal != null) return literal;
            Language lang = Language.getInstance();
            String format = fallback != null ? lang.getOrDefault(key, fallback) : lang.getOrDefault(key);
            return format(format, args);
        }

        static String format(String format, Object[] args) {
            StringBuilder out = new StringBuilder();
            int next = 0;
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c != '%' || i + 1 >= format.length()) { out.append(c); continue; }
                char d = format.charAt(i + 1);
                if (d == '%') { out.append('%'); i++; continue; }
                if (d == 's') { out.append(arg(args, next++)); i++; continue; }
                int j = i + 1;
                while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
                if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                    out.append(arg(args, Integer.parseInt(format.substring(i + 1, j)) - 1));
                    i = j + 1;
                    continue;
                }
                // A '%' not followed by s, % or a digits-then-$s index is copied as plain text
                // here, whereas Minecraft rejects such a format and shows it unformatted.
                out.append(c);
            }
            return out.toString();
        }

        private static String arg(Object[] args, int index) {
            if (index < 0 || index >= args.length) return "";
            Object a = args[index];
            return a instanceof Component comp ? comp.getString() : String.valueOf(a);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Contents c && Objects.equals(literal, c.literal) && Objects.equals(key, c.key)
                    && Objects.equals(fallback, c.fallback) && Arrays.equals(args, c.args);
        }

        @Override
        public int hashCode() { return Objects.hash(literal, key, fallback, Arrays.hashCode(args)); }

        @Override
        public String toString() { return literal != null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
    }
}
