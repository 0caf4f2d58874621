// Stand-in for Curios' slot context: which slot (identifier and index) of which wearer an item is going into.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index) {
}
