// Stand-in for FormattedCharSequence (Minecraft): a drawable line of text; here it keeps its plain string.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The plain text of the sequence (what the host prints). */
    String getString();

    static FormattedCharSequence of(String text) { return () -> text; }

}
