// Stand-in for Immersive Paintings' painting metadata: name, author and flags.
package net.conczin.immersive_paintings;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class Painting {
    /** The image id that stands for "no image". */
    public static final ResourceLocation DEFAULT_IDENTIFIER = ResourceLocation.fromNamespaceAndPath("immersive_paintings", "default");

    public enum Size { THUMBNAIL, FULL }

    public enum Flag { NSFW }

    private final String name;
    private final String author;
    private final Set<Flag> flags;

    public Painting(String name, String author, Set<Flag> flags) {
        this.name = name;
        this.author = author;
        this.flags = flags.isEmpty() ? EnumSet.noneOf(Flag.class) : EnumSet.copyOf(flags);
    }

    public String name() { return name; }
    public String author() { return author; }

    public boolean has(Flag flag) {
        return flags.contains(flag);
    }
}
