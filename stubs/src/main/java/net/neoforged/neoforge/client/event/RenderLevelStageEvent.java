// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final DeltaTracker partialTick;
    private final Matrix4f projectionMatrix;
    private final Matrix4f modelViewMatrix;

    public RenderLevelStageEvent(Stage stage, Camera camera, DeltaTracker partialTick, Matrix4f projectionMatrix, Matrix4f modelViewMatrix) {
        this.stage = stage;
        this.camera = camera;
        this.partialTick = partialTick;
        this.projectionMatrix = projectionMatrix;
        this.modelViewMatrix = modelViewMatrix;
    }

    public Stage getStage() {
        return stage;
    }

    public Camera getCamera() {
        return camera;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    /**
     * Just two stages, as an enum, here; NeoForge's Stage is a class with many more stages.
     */
    public enum Stage {
        AFTER_BLOCK_ENTITIES, AFTER_LEVEL
    }
}
