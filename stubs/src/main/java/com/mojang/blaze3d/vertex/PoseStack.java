// Stand-in for the pose matrix stack (Mojang blaze3d): keeps only the push/pop depth, drawing is inert here.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

public class PoseStack {
    private int depth;

    public void pushPose() { depth++; }

    public void popPose() {
        if (depth == 0) throw new IllegalStateException("popPose without pushPose");
        depth--;
    }

    public void translate(double x, double y, double z) {}

    public void scale(float x, float y, float z) {}

    public void mulPose(Quaternionf rotation) {}
}
