// Stand-in for Component (Minecraft): chat text (literal or translatable) with appended siblings; getString joins them.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

public interface Component extends FormattedText {
    /** Own text followed by the siblings' text. */
    @Override
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** Own text only (translated), without siblings. */
    String getContentsString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return MutableComponent.create(MutableComponent.Contents.literal(text)); }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(MutableComponent.Contents.translatable(key, null, args));
    }

    static MutableComponent empty() { return literal(""); }

}
