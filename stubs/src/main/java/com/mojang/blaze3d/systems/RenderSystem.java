// Stand-in for the Minecraft/NeoForge host API, written for this project.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import java.util.ArrayDeque;
import java.util.Queue;

public final class RenderSystem {
    /**
     * A plain ArrayDeque, where the host uses a concurrent queue, so recording from other threads
     * is not synchronized with replayQueue.
     */
    private static final Queue<RenderCall> CALLS = new ArrayDeque<>();
    private static final float[] FOG_COLOR = {0F, 0F, 0F, 1F};
    private static Thread renderThread;

    private RenderSystem() {
    }

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (renderThread != null && Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Render call from outside the render thread");
        }
    }

    public static float[] getShaderFogColor() {
        return FOG_COLOR;
    }

    public static void setShaderFogColor(float red, float green, float blue) {
        FOG_COLOR[0] = red;
        FOG_COLOR[1] = green;
        FOG_COLOR[2] = blue;
    }

    public static void recordRenderCall(RenderCall call) {
        CALLS.add(call);
    }

    /** Runs the queued render calls (once per frame). */
    public static void replayQueue() {
        RenderCall call;
        while ((call = CALLS.poll()) != null) {
            call.execute();
        }
    }
}
