// Stand-in for a screen-reader entry (Minecraft client): a marker only, narration is not modelled.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
