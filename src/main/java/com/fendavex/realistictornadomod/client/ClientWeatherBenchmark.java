/*
 * Runs an opt-in frame-time benchmark of one fixed scene, enabled by the fendavex.clientBenchmark
 * system property. onFrame is called each frame with the sampled storms. It waits until exactly
 * one high-intensity tornadic storm in mid tornado life is visible at MEDIUM quality with no
 * screen open, warms up for five seconds, then records frame intervals while GpuTimer supplies GPU
 * times through recordGpu. After the sample period and at least 120 frames it writes a CSV, a
 * markdown summary and a screenshot, then marks itself complete for the rest of the session. Any
 * ineligible frame discards the samples and restarts the warmup.
 */
package com.fendavex.realistictornadomod.client;

import com.fendavex.realistictornadomod.ClientConfig;
import com.fendavex.realistictornadomod.fendavex;
import com.fendavex.realistictornadomod.weather.StormSnapshot;
import com.fendavex.realistictornadomod.weather.StormStage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

import org.lwjgl.opengl.GL11;

final class ClientWeatherBenchmark {
    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
     */
    private static final boolean ENABLED = Boolean.getBoolean("fendavex.clientBenchmark");
    private static final long WARMUP_NANOS = 5_000_000_000L;
    /**
     * The default is 20 seconds, which is 20_000_000_000 ns, overridable by
     * fendavex.clientBenchmarkSeconds.
     */
    private static final long SAMPLE_NANOS = Long.getLong("fendavex.clientBenchmarkSeconds", 20L) * 1_000_000_000L;
    /**
     * Frame intervals and GPU query times are kept in separate lists. GPU results arrive late, in
     * query completion order, so CSV rows with the same index are not the same frame.
     */
    private static final List<Long> FRAME_NANOS = new ArrayList<>();
    private static final List<Long> GPU_NANOS = new ArrayList<>();
    /**
     * Zero means the scene is not currently eligible; otherwise it holds the nanoTime of the first
     * eligible frame.
     */
    private static long eligibleSince;
    private static long lastFrame;
    private static boolean collecting;
    private static boolean complete;
    private static UUID measuredStorm;

    private ClientWeatherBenchmark() {}

    /**
     * Also gates GpuTimer.begin, so no queries are issued once the results are written.
     */
    static boolean enabled() {
        return ENABLED && !complete;
    }

    static void recordGpu(long nanos) {
        // Results reported outside collection, including warmup and non-positive values, are
        // discarded.
        if (collecting && nanos > 0L) {
            GPU_NANOS.add(nanos);
        }
    }

    static void onFrame(Minecraft minecraft, List<StormSnapshot> storms) {
        if (!ENABLED || complete || minecraft.player == null) {
            return;
        }
        // All of these conditions must hold on the same frame; the checks on storms.getFirst() are
        // only reached after storms.size() == 1 has passed.
        boolean eligible = ShowcaseCapture.benchmarkAllowed()
                && minecraft.screen == null
                && storms.size() == 1
                && storms.getFirst().stage() == StormStage.TORNADIC
                && storms.getFirst().intensity() >= 0.85F
                && storms.getFirst().tornadoLife() >= 0.24F
                && storms.getFirst().tornadoLife() <= 0.78F
                && ClientConfig.QUALITY.get() == ClientConfig.Quality.MEDIUM;
        long now = System.nanoTime();
        // When a different storm becomes the subject, measurement restarts from scratch for it.
        if (eligible && !storms.getFirst().id().equals(measuredStorm)) {
            measuredStorm = storms.getFirst().id();
            eligibleSince = 0L;
            lastFrame = 0L;
            collecting = false;
            FRAME_NANOS.clear();
            GPU_NANOS.clear();
        }
        // One failing frame resets the warmup clock and drops any collected samples.
        if (!eligible) {
            eligibleSince = 0L;
            lastFrame = 0L;
            collecting = false;
            FRAME_NANOS.clear();
            GPU_NANOS.clear();
            return;
        }
        // The first eligible frame only stamps the warmup start.
        if (eligibleSince == 0L) {
            eligibleSince = now;
            return;
        }
        // At the end of warmup this frame starts interval timing but adds no sample.
        if (!collecting && now - eligibleSince >= WARMUP_NANOS) {
            collecting = true;
            lastFrame = now;
            fendavex.LOGGER.info("Starting fixed-scene client weather benchmark");
            return;
        }
        if (!collecting) {
            return;
        }
        if (lastFrame != 0L) {
            FRAME_NANOS.add(now - lastFrame);
        }
        lastFrame = now;
        // Both the time and the frame count must be reached. Example: at the default 20 s, a 5 fps
        // scene has about 100 intervals, so collection continues until it reaches 120.
        if (now - eligibleSince >= WARMUP_NANOS + SAMPLE_NANOS && FRAME_NANOS.size() >= 120) {
            complete = true;
            collecting = false;
            writeResults(minecraft);
        }
    }

    private static void writeResults(Minecraft minecraft) {
        Path directory = minecraft.gameDirectory.toPath().resolve("benchmark");
        try {
            Files.createDirectories(directory);
            List<String> csv = new ArrayList<>();
            csv.add("sample,frame_ms,weather_gpu_ms");
            // The row count follows the longer list, and the shorter column is left blank.
            int count = Math.max(FRAME_NANOS.size(), GPU_NANOS.size());
            for (int i = 0; i < count; i++) {
                String frame = i < FRAME_NANOS.size() ? millis(FRAME_NANOS.get(i)) : "";
                String gpu = i < GPU_NANOS.size() ? millis(GPU_NANOS.get(i)) : "";
                csv.add(i + "," + frame + "," + gpu);
            }
            Files.write(directory.resolve("client-weather.csv"), csv, StandardCharsets.UTF_8);
            double averageFrame = average(FRAME_NANOS);
            double averageFps = averageFrame <= 0.0 ? 0.0 : 1_000_000_000.0 / averageFrame;
            // The slowest 1% of frames, rounded up and at least one. Example: 1500 frames gives
            // ceil(15.0) = 15 worst intervals.
            List<Long> worstFrames = FRAME_NANOS.stream().sorted(Comparator.reverseOrder())
                    .limit(Math.max(1L, (long) Math.ceil(FRAME_NANOS.size() * 0.01))).toList();
            // The divisor is at least 1.0 ns, so an empty list cannot divide by zero.
            double lowOnePercent = 1_000_000_000.0 / Math.max(1.0, average(worstFrames));
            String markdown = "# Realistic Tornado client benchmark\n\n"
                    + "Recorded: " + Instant.now() + "\n\n"
                    + "- GPU: " + GL11.glGetString(GL11.GL_RENDERER) + "\n"
                    + "- OpenGL: " + GL11.glGetString(GL11.GL_VERSION) + "\n"
                    + "- Resolution: " + minecraft.getMainRenderTarget().width + "x" + minecraft.getMainRenderTarget().height + "\n"
                    + "- Render distance: " + minecraft.options.renderDistance().get() + " chunks\n"
                    + "- Preset: " + ClientConfig.QUALITY.get() + "\n"
                    + "- Graphics: " + minecraft.options.graphicsMode().get() + "\n"
                    + "- VSync: " + minecraft.options.enableVsync().get() + "\n"
                    + "- Capture and menus: excluded during measurement\n"
                    + "- Storm ID: " + measuredStorm + "\n"
                    + String.format(Locale.ROOT, "- Average FPS: %.2f%n", averageFps)
                    + String.format(Locale.ROOT, "- 1%% low FPS: %.2f%n", lowOnePercent)
                    + String.format(Locale.ROOT, "- Weather GPU p95: %.3f ms%n", percentileMillis(GPU_NANOS, 0.95))
                    + "- Frame samples: " + FRAME_NANOS.size() + "\n"
                    + "- GPU samples: " + GPU_NANOS.size() + "\n\n"
                    + "The GPU timer covers depth copies, volumetric integration, temporal resolve, and composition for one mature storm. "
                    + "1% low is the reciprocal of the mean slowest 1% of frame times.\n";
            Files.writeString(directory.resolve("client-weather.md"), markdown, StandardCharsets.UTF_8);
            Screenshot.grab(minecraft.gameDirectory, "fendavex-benchmark.png", minecraft.getMainRenderTarget(),
                    message -> fendavex.LOGGER.info(message.getString()));
            fendavex.LOGGER.info("Client weather benchmark complete: {}", directory);
        } catch (IOException exception) {
            fendavex.LOGGER.error("Could not write client weather benchmark", exception);
        }
    }

    private static String millis(long nanos) {
        return String.format(Locale.ROOT, "%.6f", nanos / 1_000_000.0);
    }

    private static double average(List<Long> values) {
        if (values.isEmpty()) {
            return 0.0;
        }
        double total = 0.0;
        for (long value : values) {
            total += value;
        }
        return total / values.size();
    }

    private static double percentileMillis(List<Long> values, double percentile) {
        if (values.isEmpty()) {
            return 0.0;
        }
        List<Long> ordered = values.stream().sorted(Comparator.naturalOrder()).toList();
        // Nearest-rank index. Example: 40 samples at 0.95 gives ceil(38.0) - 1 = 37, the 38th
        // smallest; the clamps keep the index within 0..size-1.
        int index = Math.min(ordered.size() - 1, Math.max(0, (int) Math.ceil(ordered.size() * percentile) - 1));
        return ordered.get(index) / 1_000_000.0;
    }
}
