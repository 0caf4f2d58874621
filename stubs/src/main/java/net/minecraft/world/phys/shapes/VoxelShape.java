// Stand-in for VoxelShape (Minecraft): a block's collision volume, here at most one box in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class VoxelShape {
    @Nullable
    private final AABB box;

    VoxelShape(@Nullable AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }

    public AABB bounds() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }

    public VoxelShape move(double dx, double dy, double dz) { return box == null ? this : new VoxelShape(box.move(dx, dy, dz)); }

    @Override
    public String toString() { return box == null ? "VoxelShape[empty]" : "VoxelShape[" + box + "]"; }
}
