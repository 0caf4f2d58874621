// Stand-in for AttributeModifier (Minecraft): id, amount and operation of an attribute change (carried, not applied).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL
    }

    public boolean is(ResourceLocation other) { return id.equals(other); }
}
