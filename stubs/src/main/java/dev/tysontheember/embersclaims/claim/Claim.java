// Stand-in for Ember's Teams and Claims chunk claim: the owning team of one chunk in one dimension.
package dev.tysontheember.embersclaims.claim;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record Claim(UUID team, ResourceLocation dimension, int chunkX, int chunkZ) {
}
