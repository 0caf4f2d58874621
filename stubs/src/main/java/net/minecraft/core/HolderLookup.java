// Stand-in for HolderLookup (Minecraft): the registry access handed to save/load code; here it answers from BuiltInRegistries.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        /** The only provider needed: every registry is built in. */
        Provider BUILTIN = new Provider() {};

        static Provider create() { return BUILTIN; }

    }
}
