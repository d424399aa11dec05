// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/** Sits at the followed entity's eyes and looks along its rotation. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private FogType fluid = FogType.NONE;

    public void setup(Entity entity) {
        position = entity.getEyePosition();
        xRot = entity.getXRot();
        yRot = entity.getYRot();
        boolean wet = !entity.level().getBlockState(BlockPos.containing(position)).getFluidState().isEmpty();
        fluid = wet ? FogType.WATER : FogType.NONE;
    }

    public Vec3 getPosition() {
        return position;
    }

    public FogType getFluidInCamera() {
        return fluid;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
