/*
 * Wraps GL_TIME_ELAPSED queries around a section of rendering while the benchmark is enabled. Each
 * begin first polls finished queries in FIFO order, passes every available result to
 * ClientWeatherBenchmark.recordGpu and deletes it. begin and end must be called in pairs, and
 * cleanup ends any open query and deletes all queries still pending.
 */
package com.fendavex.realistictornadomod.client;

import java.util.ArrayDeque;
import java.util.Deque;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

final class GpuTimer {
    /**
     * When eight results are still outstanding, begin skips timing that frame.
     */
    private static final int MAX_PENDING = 8;
    private final Deque<Integer> pending = new ArrayDeque<>();
    private int active;

    void begin() {
        if (!ClientWeatherBenchmark.enabled()) {
            return;
        }
        collectAvailable();
        if (pending.size() >= MAX_PENDING) {
            return;
        }
        active = GL15.glGenQueries();
        GL33.glBeginQuery(GL33.GL_TIME_ELAPSED, active);
    }

    void end() {
        if (active == 0) {
            return;
        }
        GL33.glEndQuery(GL33.GL_TIME_ELAPSED);
        pending.addLast(active);
        active = 0;
    }

    void cleanup() {
        if (active != 0) {
            GL33.glEndQuery(GL33.GL_TIME_ELAPSED);
            GL15.glDeleteQueries(active);
            active = 0;
        }
        while (!pending.isEmpty()) {
            GL15.glDeleteQueries(pending.removeFirst());
        }
    }

    private void collectAvailable() {
        while (!pending.isEmpty()) {
            int query = pending.getFirst();
            // Polling stops at the first query whose result is not ready, so results are consumed
            // strictly in submission order.
            if (GL15.glGetQueryObjecti(query, GL15.GL_QUERY_RESULT_AVAILABLE) == GL11.GL_FALSE) {
                return;
            }
            long elapsed = GL33.glGetQueryObjecti64(query, GL15.GL_QUERY_RESULT);
            pending.removeFirst();
            GL15.glDeleteQueries(query);
            ClientWeatherBenchmark.recordGpu(elapsed);
        }
    }
}
