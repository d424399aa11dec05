/*
 * Runs an automated camera and recording session, active only when the fendavex.showcaseCapture
 * system property is true. tickControls, called each client tick, keeps the window unpaused with
 * the GUI hidden, and about once a second of game time copies settings from qa-control.properties
 * into the static fields that onFrame and aimCamera read. onFrame, called per rendered frame,
 * steers the player toward the nearest storm and, at the configured rate, grabs the screen and
 * hands each image to one background writer thread. onNoStorm ends the run once storms have been
 * seen and at least 20 frames were queued, writing a summary and setting complete, which stops
 * onFrame and onNoStorm from doing more.
 */
package com.fendavex.realistictornadomod.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.fendavex.realistictornadomod.ClientConfig;
import com.fendavex.realistictornadomod.fendavex;
import com.fendavex.realistictornadomod.weather.StormSnapshot;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ShowcaseCapture {
    private static final boolean ENABLED = Boolean.getBoolean("fendavex.showcaseCapture");
    private static final boolean CAPTURE_SKY = Boolean.getBoolean("fendavex.showcaseSky");
    private static final String DIRECTORY = System.getProperty("fendavex.showcaseDirectory", "showcase");
    private static final double FPS = Double.parseDouble(System.getProperty("fendavex.showcaseFps", "4"));
    /**
     * Nanoseconds between captured frames; rates below 1 are raised to 1, so the default 4 gives
     * 250,000,000 ns and 0.5 gives a full second.
     */
    private static final long FRAME_INTERVAL = (long) (1_000_000_000D / Math.max(1D, FPS));
    /**
     * One daemon thread with room for four pending writes; onFrame checks the free queue space
     * itself and counts a dropped frame when it is full, so the render thread never waits on disk.
     */
    private static final ThreadPoolExecutor WRITER = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(4), runnable -> {
                Thread thread = new Thread(runnable, "Storm showcase writer");
                thread.setDaemon(true);
                return thread;
            });
    private static long started;
    private static long nextFrame;
    private static int frame;
    private static boolean reloaded;
    private static boolean complete;
    private static String reloadRequest = "";
    private static String screenshotRequest = "";
    /**
     * In sky mode recording starts switched off and begins once the control file is read, since
     * its capture key defaults to true.
     */
    private static boolean captureEnabled = !CAPTURE_SKY;
    private static boolean aimEnabled = true;
    private static boolean benchmarkAllowed = true;
    private static boolean follow;
    private static boolean orbit;
    private static boolean seenStorm;
    private static long controlsTick;
    private static int dropped;
    private static double viewHeight = 0.52D;
    private static double offsetX = -145D;
    private static double offsetZ = -145D;
    private static double offsetY = 18D;
    private static long routeStarted;

    static boolean benchmarkAllowed() {
        return benchmarkAllowed;
    }

    public static void tickControls() {
        if (!ENABLED) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Reapplied on every tick, before the 20-tick throttle, so lost focus or an opened pause
        // menu cannot stall the capture.
        minecraft.options.pauseOnLostFocus = false;
        minecraft.options.hideGui = true;
        if (minecraft.screen instanceof PauseScreen) {
            minecraft.setScreen(null);
        }
        if (minecraft.level == null || minecraft.player == null || minecraft.level.getGameTime() - controlsTick < 20L) {
            return;
        }
        controlsTick = minecraft.level.getGameTime();
        // Local control file polled about once a second while capturing
        Path control = minecraft.gameDirectory.toPath().resolve("qa-control.properties");
        if (!Files.exists(control)) {
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(control)) {
            Properties properties = new Properties();
            properties.load(reader);
            // A missing key falls back to its default on each read, so deleting a line resets that
            // setting rather than keeping the last value.
            captureEnabled = Boolean.parseBoolean(properties.getProperty("capture", "true"));
            benchmarkAllowed = Boolean.parseBoolean(properties.getProperty("benchmark", "true"));
            aimEnabled = Boolean.parseBoolean(properties.getProperty("aim", "true"));
            viewHeight = Double.parseDouble(properties.getProperty("viewHeight", "0.52"));
            follow = Boolean.parseBoolean(properties.getProperty("follow", "false"));
            orbit = Boolean.parseBoolean(properties.getProperty("orbit", "false"));
            offsetX = Double.parseDouble(properties.getProperty("offsetX", "-145"));
            offsetZ = Double.parseDouble(properties.getProperty("offsetZ", "-145"));
            offsetY = Double.parseDouble(properties.getProperty("offsetY", "18"));
            String quality = properties.getProperty("quality");
            if (quality != null) {
                // Enum names must match exactly; an unknown name throws IllegalArgumentException,
                // which is logged below, leaving settings already assigned above in place and
                // skipping the rest of the file.
                ClientConfig.QUALITY.set(ClientConfig.Quality.valueOf(quality));
            }
            String camera = properties.getProperty("camera");
            if (camera != null) {
                minecraft.options.setCameraType(CameraType.valueOf(camera));
            }
            if (Boolean.parseBoolean(properties.getProperty("flying", "false"))) {
                minecraft.player.getAbilities().flying = true;
                minecraft.player.onUpdateAbilities();
            }
            String request = properties.getProperty("reload", "");
            // A reload happens only when this value differs from the one last seen, so each change
            // in the file triggers one reload rather than one per read.
            if (!request.equals(reloadRequest)) {
                reloadRequest = request;
                minecraft.reloadResourcePacks();
            }
            String screenRequest = properties.getProperty("screenshot", "");
            // Only letters, digits, underscores and hyphens are accepted, so the name carries no
            // path separators; each new accepted name takes one screenshot.
            if (!screenRequest.equals(screenshotRequest) && screenRequest.matches("[a-zA-Z0-9_-]+")) {
                screenshotRequest = screenRequest;
                Screenshot.grab(minecraft.gameDirectory, "qa-" + screenRequest + ".png",
                        minecraft.getMainRenderTarget(), component -> {
                        });
            }
            if (Boolean.parseBoolean(properties.getProperty("quit", "false"))) {
                minecraft.stop();
            }
        } catch (IOException | IllegalArgumentException exception) {
            fendavex.LOGGER.warn("Invalid local showcase controls", exception);
        }
    }

    private ShowcaseCapture() {
    }

    static void onFrame(Minecraft minecraft, List<StormSnapshot> storms) {
        // Outside sky mode an empty storm list skips the frame entirely; in sky mode capture
        // continues with no storm present.
        if (!ENABLED || complete || minecraft.player == null || !CAPTURE_SKY && storms.isEmpty()) {
            return;
        }
        long now = System.nanoTime();
        // Route time starts on the first call that passes the check above, is never reset, and
        // drives the orbit and sway in aimCamera.
        if (routeStarted == 0L) {
            routeStarted = now;
        }
        if (aimEnabled && !storms.isEmpty()) {
            // Nearest storm by horizontal squared distance; orElseThrow cannot fire because the
            // list was checked non-empty.
            aimCamera(minecraft, storms.stream().min(Comparator.comparingDouble(storm -> distanceSq(storm, minecraft.player.getX(), minecraft.player.getZ()))).orElseThrow(), (now - routeStarted) / 1_000_000_000D);
        }
        // Aiming still runs while a benchmark is active or capture is off; only recording pauses.
        if (ClientWeatherBenchmark.enabled() || !captureEnabled) {
            return;
        }
        seenStorm |= !storms.isEmpty();
        if (started == 0L) {
            started = now;
            nextFrame = now;
            fendavex.LOGGER.info("Starting supercell lifecycle showcase capture");
        }
        double elapsed = (now - started) / 1_000_000_000D;
        // Exactly one resource reload, 24 seconds into recording and only outside sky mode; the
        // summary reports whether it happened.
        if (!CAPTURE_SKY && !reloaded && elapsed >= 24.0D) {
            reloaded = true;
            minecraft.reloadResourcePacks();
            fendavex.LOGGER.info("Showcase requested a resource reload to validate renderer recovery");
        }
        if (now < nextFrame) {
            return;
        }
        // The next deadline counts from now, not from the previous deadline, so a slow frame
        // shifts the schedule instead of causing catch-up bursts: at 4 fps a frame taken at 0.30 s
        // sets the next to 0.55 s.
        nextFrame = now + FRAME_INTERVAL;
        Path output = minecraft.gameDirectory.toPath().resolve(DIRECTORY).resolve("frames");
        try {
            Files.createDirectories(output);
            // A full queue drops the frame before the screenshot is taken, so frame numbers stay
            // contiguous and only dropped grows.
            if (WRITER.getQueue().remainingCapacity() == 0) {
                dropped++;
                return;
            }
            NativeImage image = Screenshot.takeScreenshot(minecraft.getMainRenderTarget());
            Path file = output.resolve(String.format(Locale.ROOT, "frame_%05d.png", frame++));
            WRITER.execute(() -> {
                // The writer task owns the image and closes it after saving; failures here are
                // only logged and recording goes on.
                try (image) {
                    image.writeToFile(file);
                    Files.writeString(output.getParent().resolve("frame-times.csv"), file.getFileName() + "," + elapsed + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException exception) {
                    fendavex.LOGGER.error("Could not save showcase frame", exception);
                }
            });
        } catch (IOException exception) {
            fendavex.LOGGER.error("Could not write showcase frame", exception);
            // Failing to create the output directory ends the capture for good.
            complete = true;
        }
    }

    static void onNoStorm(Minecraft minecraft) {
        // frame counts queued frames, which may not all be written yet when the summary is made.
        if (!ENABLED || complete || !seenStorm || started == 0L || frame < 20) {
            return;
        }
        // Set before writing, so the summary is attempted once even if the write fails.
        complete = true;
        Path summary = minecraft.gameDirectory.toPath().resolve(DIRECTORY);
        try {
            Files.writeString(summary.resolve("capture-complete.txt"), "frames=" + frame
                    + "\nfps=" + FPS
                    + "\ndropped=" + dropped
                    + "\nwallSeconds=" + ((System.nanoTime() - started) / 1_000_000_000D)
                    + "\nresourceReload=" + reloaded + "\n", StandardCharsets.UTF_8);
            fendavex.LOGGER.info("Supercell lifecycle showcase capture complete with {} frames", frame);
        } catch (IOException exception) {
            fendavex.LOGGER.error("Could not finalize showcase capture", exception);
        }
    }

    private static void aimCamera(Minecraft minecraft, StormSnapshot storm, double elapsed) {
        if (follow) {
            // With orbit on, the offset swings up to 0.18 radians either way along a sine with a
            // 120 second period; otherwise the raw offset is held.
            double orbitAngle = orbit ? Math.sin(elapsed * Math.PI / 60.0D) * 0.18D : 0D;
            double x = offsetX * Math.cos(orbitAngle) - offsetZ * Math.sin(orbitAngle);
            double z = offsetX * Math.sin(orbitAngle) + offsetZ * Math.cos(orbitAngle);
            Vec3 travel = new Vec3(storm.x() + x, storm.groundY() + offsetY, storm.z() + z).subtract(minecraft.player.position());
            // Speed is 0.12 of the remaining distance capped at 0.32, e.g. 2 blocks away gives
            // 0.24 and 10 blocks gives 0.32; within 0.01 blocks the player stops instead of
            // normalising a near-zero vector.
            minecraft.player.setDeltaMovement(travel.lengthSqr() < 1.0E-4D ? Vec3.ZERO : travel.normalize().scale(Math.min(0.32D, travel.length() * 0.12D)));
        }
        double dx = storm.x() - minecraft.player.getX();
        double dz = storm.z() - minecraft.player.getZ();
        // Aims viewHeight of the way from ground to cloud top; the default 0.52 looks just above
        // the middle.
        double targetY = storm.groundY() + (storm.cloudTop() - storm.groundY()) * viewHeight;
        double dy = targetY - minecraft.player.getEyeY();
        // Kept at least 1 so standing under the storm centre cannot swing pitch to straight up or
        // down.
        double horizontal = Math.max(1.0D, Math.sqrt(dx * dx + dz * dz));
        // Yaw 0 faces +Z; a storm 10 blocks toward +X gives atan2(-10, 0) = -90 degrees. Pitch is
        // negated because negative pitch looks up.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        // A slow sine sway of up to 3.5 degrees yaw and 1.8 degrees pitch, with pitch held between
        // -70 and 45.
        minecraft.player.setYRot(yaw + (float) Math.sin(elapsed * 0.24D) * 3.5F);
        minecraft.player.setYHeadRot(minecraft.player.getYRot());
        minecraft.player.setXRot(Mth.clamp(pitch + (float) Math.sin(elapsed * 0.17D) * 1.8F, -70F, 45F));
    }

    private static double distanceSq(StormSnapshot storm, double x, double z) {
        double dx = storm.x() - x;
        double dz = storm.z() - z;
        return dx * dx + dz * dz;
    }
}
