/*
 * Draws volumetric storms and sky clouds into an offscreen target scaled down from the main
 * framebuffer, blends that result with the previous frame's output, and composites it over the
 * world. One shared instance keeps the GL targets, shader programs and the state of the previous
 * frame. Each frame runs in a fixed order: copy scene depth, ray-march the volume, resolve against
 * history, composite onto the main target, save depth, then swap history and resolve targets.
 * Before drawing, the history is dropped whenever its inputs differ too much from the previous
 * frame. reset() queues teardown and a shader reload onto the render thread.
 */
package com.fendavex.realistictornadomod.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fendavex.realistictornadomod.ClientConfig;
import com.fendavex.realistictornadomod.fendavex;
import com.fendavex.realistictornadomod.weather.CloudField;
import com.fendavex.realistictornadomod.weather.StormSnapshot;
import com.fendavex.realistictornadomod.weather.TornadoProfile;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

/**
 * Event handlers are static and pass work to the single INSTANCE, so all frame state lives in its
 * fields.
 */
@EventBusSubscriber(modid = "fendavex", value = Dist.CLIENT)
public final class StormRenderer {
    private static final StormRenderer INSTANCE = new StormRenderer();
    /**
     * Only the nearest storms up to this count are uploaded, after the distance filter in
     * renderFrame.
     */
    private static final int MAX_RENDERED_STORMS = 8;

    private final StormShaderPrograms shaders = new StormShaderPrograms();
    private final GpuTimer gpuTimer = new GpuTimer();

    /**
     * Raw ray-march output at the scaled size; its depth attachment is read as uWeatherDepth in
     * the resolve pass.
     */
    private TextureTarget stormTarget;
    /**
     * Full-resolution copy of the main scene depth, taken before anything is drawn this frame.
     */
    private TextureTarget depthCopy;
    /**
     * Scene depth saved at the end of the frame, so the next resolve can compare against it.
     */
    private TextureTarget previousDepth;
    private int frameIndex;
    /**
     * historyTarget and resolveTarget act as a ping-pong pair: each frame reads one and writes the
     * other, then they are swapped.
     */
    private TextureTarget historyTarget;
    private TextureTarget resolveTarget;
    private int targetWidth;
    private int targetHeight;
    /**
     * Size of the main target when the targets were built, so a window resize forces a rebuild.
     */
    private int sourceWidth;
    private int sourceHeight;
    private ClientConfig.Quality targetQuality;
    private boolean historyValid;
    /**
     * Storm-set signature of the last drawn frame; a mismatch makes the history invalid.
     */
    private long stormSignature;
    private Vec3 previousCamera;
    private Vec3 previousAnchor;
    private Matrix4f previousViewProjection;
    private CameraType previousCameraType;
    private boolean fabulousWarningShown;

    private StormRenderer() {
    }

    public static boolean available() {
        return INSTANCE.shaders.ready();
    }

    public static boolean failed() {
        return INSTANCE.shaders.failed();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            INSTANCE.renderFrame(event);
        }
        // Benchmark and capture get their own unfiltered sample, taken after the whole level is
        // drawn.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            Minecraft mc = Minecraft.getInstance();
            var storms = ClientStormState.instance().sample(event.getPartialTick().getGameTimeDeltaPartialTick(false));
            ClientWeatherBenchmark.onFrame(mc, storms);
            ShowcaseCapture.onFrame(mc, storms);
        }
    }

    private void renderFrame(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // History is cleared on every early exit, so frames drawn before the pause are never
        // blended in later.
        if (minecraft.level == null || !ClientConfig.VOLUMETRIC_STORMS.get()) {
            invalidateHistory();
            return;
        }
        if (minecraft.options.graphicsMode().get() == GraphicsStatus.FABULOUS) {
            // The flag keeps the warning to a single log line per session, not one per frame.
            if (!fabulousWarningShown) {
                fendavex.LOGGER.warn("Volumetric storms currently support Fast and Fancy graphics; using fallback effects on Fabulous");
                fabulousWarningShown = true;
            }
            invalidateHistory();
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        // Both sides are squared horizontal distances. With WEATHER_DISTANCE 512 the limit is
        // 262144, so a storm 300 east and 400 north (250000) is kept. Nearest storms come first,
        // and the first one becomes the anchor.
        List<StormSnapshot> storms = ClientStormState.instance().sample(partialTick).stream()
                .filter(storm -> distanceSq(storm, camera) < Math.pow(ClientConfig.WEATHER_DISTANCE.get(), 2))
                .sorted(Comparator.comparingDouble(storm -> distanceSq(storm, camera)))
                .limit(MAX_RENDERED_STORMS)
                .toList();
        boolean sky = minecraft.level.dimension() == Level.OVERWORLD && ClientConfig.REPLACE_VANILLA_CLOUDS.get();
        var state = ClientStormState.instance();
        List<CloudField.Cloud> clouds = sky
                ? CloudField.nearby(
                        state.skySeed(),
                        state.skyTime(partialTick),
                        camera.x,
                        camera.z,
                        ClientConfig.CLOUD_DISTANCE.get()
                ).stream().limit(ClientConfig.CLOUD_COUNT.get()).toList()
                : List.of();
        // The no-storm hook fires even when clouds still need drawing.
        if (storms.isEmpty()) {
            ShowcaseCapture.onNoStorm(minecraft);
        }
        if (storms.isEmpty() && clouds.isEmpty()) {
            invalidateHistory();
            return;
        }

        RenderSystem.assertOnRenderThread();
        RenderTarget main = minecraft.getMainRenderTarget();
        // Projection times model-view; the inverse lets the shaders rebuild camera-relative view
        // rays from screen coordinates.
        Matrix4f viewProjection = new Matrix4f(event.getProjectionMatrix()).mul(event.getModelViewMatrix());
        Matrix4f inverseViewProjection = new Matrix4f(viewProjection).invert();
        StormSnapshot anchorStorm = storms.isEmpty() ? null : storms.getFirst();
        // The anchor is the nearest storm at the middle of its cloud layer, e.g. base 120 and top
        // 300 give y 210. Without storms a fixed point relative to the camera is used.
        Vec3 anchor = anchorStorm == null
                ? new Vec3(camera.x, 220.0, camera.z + 240.0)
                : new Vec3(anchorStorm.x(), (anchorStorm.cloudBase() + anchorStorm.cloudTop()) * 0.5, anchorStorm.z());
        // XOR of both UUID halves, folded into the sky seed. XOR ignores order, so storms changing
        // places in the distance sort keep the same signature.
        long signature = storms.stream()
                .mapToLong(storm -> storm.id().getMostSignificantBits() ^ storm.id().getLeastSignificantBits())
                .reduce(state.skySeed(), (a, b) -> a ^ b);
        var cameraType = minecraft.options.getCameraType();
        // Runs before drawing because it may clear historyValid, which the resolve pass then
        // reads.
        calculateHistoryOffset(viewProjection, camera, anchor, signature, cameraType);

        // The finally block restores this snapshot on every path, including a failed shader init
        // or an exception.
        GlStateSnapshot oldState = new GlStateSnapshot();
        try {
            if (!shaders.initialize()) {
                return;
            }
            ensureTargets(main.width, main.height, ClientConfig.QUALITY.get(), storms.size());
            gpuTimer.begin();

            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColorMask(true, true, true, true);
            // The scene depth is copied first, because the volume and composite passes sample it
            // while the main target is being written.
            depthCopy.copyDepthFrom(main);
            renderVolume(minecraft, storms, clouds, camera, inverseViewProjection, partialTick);
            resolveHistory(inverseViewProjection, camera);
            composite(main, inverseViewProjection);
            // This depth becomes previousDepth for the next frame's resolve.
            previousDepth.copyDepthFrom(depthCopy);

            // The resolved image becomes next frame's history. The old history becomes the resolve
            // target, which resolveHistory clears before writing.
            TextureTarget swap = historyTarget;
            historyTarget = resolveTarget;
            resolveTarget = swap;
            historyValid = true;
            stormSignature = signature;
            previousCamera = camera;
            previousAnchor = anchor;
            previousViewProjection = new Matrix4f(viewProjection);
            previousCameraType = cameraType;
        } catch (RuntimeException exception) {
            fendavex.LOGGER.error("Volumetric storm frame failed; disabling history for recovery", exception);
            invalidateHistory();
        } finally {
            gpuTimer.end();
            oldState.restore();
        }
    }

    private void renderVolume(Minecraft minecraft, List<StormSnapshot> storms, List<CloudField.Cloud> clouds,
            Vec3 camera, Matrix4f inverseViewProjection, float partialTick) {
        GL11.glDepthMask(true);
        // With the depth test on but set to ALWAYS, every fragment of the full-screen quad writes
        // both colour and depth.
        stormTarget.clear(Minecraft.ON_OSX);
        stormTarget.bindWrite(true);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_ALWAYS);
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_CULL_FACE);
        var shader = shaders.volume();
        shader.use();
        bindTexture(0, depthCopy.getDepthTextureId());
        GL13.glActiveTexture(GL13.GL_TEXTURE3);
        GL11.glBindTexture(GL12.GL_TEXTURE_3D, shaders.noiseTexture());
        shader.i("uNoise", 3);
        shader.i("uSceneDepth", 0);
        shader.matrix("uInvViewProjection", inverseViewProjection);
        shader.f3("uCameraPos", (float) camera.x, (float) camera.y, (float) camera.z);
        shader.f2("uScreenSize", targetWidth, targetHeight);
        shader.f("uTime", minecraft.level.getGameTime() + partialTick);
        // The mask keeps the value in 0..1023 even after frameIndex overflows to negative values.
        shader.i("uFrameIndex", frameIndex++ & 1023);
        shader.f("uSkyTime", (float) ClientStormState.instance().skyTime(partialTick));
        // Sky darkening is remapped and clamped to 0.035..1; a darkening of 0.6 gives 0.5, and 0.2
        // or less gives 0.035.
        float day = Math.clamp((minecraft.level.getSkyDarken(partialTick) - 0.2F) / 0.8F, 0.035F, 1.0F);
        shader.f("uDaylight", day);
        // Time of day is a fraction of a full turn. At 0 the vector is (0, 1, 0.25), and at 0.5 it
        // is (0, -1, 0.25); it is not normalised here.
        float sunAngle = minecraft.level.getTimeOfDay(partialTick) * 6.2831855F;
        shader.f3("uSunDirection", -(float) Math.sin(sunAngle), (float) Math.cos(sunAngle), 0.25F);
        Vec3 flash = StormSoundController.flashPosition();
        shader.f3("uFlashPosition", (float) flash.x, (float) flash.y + 55F, (float) flash.z);
        shader.f("uFlash", StormSoundController.flashStrength(partialTick));
        shader.i("uSteps", targetQuality.raySteps());
        shader.i("uStormCount", storms.size());
        shader.i("uCloudCount", clouds.size());
        // Render distance in blocks sets the fog range; at 12 chunks, start is 138.24 and end is
        // 192, with floors of 80 and 96.
        shader.f("uFogStart", Math.max(80F, minecraft.options.getEffectiveRenderDistance() * 16 * 0.72F));
        shader.f("uFogEnd", Math.max(96, minecraft.options.getEffectiveRenderDistance() * 16));
        float[] fog = RenderSystem.getShaderFogColor();
        shader.f3("uFogColor", fog[0], fog[1], fog[2]);
        shader.i("uImmersed", minecraft.gameRenderer.getMainCamera().getFluidInCamera() == FogType.NONE ? 0 : 1);
        for (int i = 0; i < clouds.size(); i++) {
            var c = clouds.get(i);
            float distance = ClientConfig.CLOUD_DISTANCE.get();
            // The smooth input is 0 at 78% of the cloud distance and 1 at the full distance. With
            // distance 1000, a cloud 890 away gives 0.5, so far clouds fade instead of popping.
            float density = c.density()
                    * ClientConfig.CLOUD_DENSITY.get().floatValue()
                    * (1F - TornadoProfile.smooth((float) ((Math.hypot(c.x() - camera.x, c.z() - camera.z) - distance
                            * 0.78) / (distance * 0.22))));
            for (StormSnapshot storm : storms) {
                // A cloud that a storm grew from loses density as that storm's cloudGrowth rises,
                // reaching zero at growth 1.
                if (storm.origin().id().equals(c.id())) {
                    density *= 1F - storm.cloudGrowth();
                }
            }
            shader.f3("uCloudCenter[" + i + "]", (float) c.x(), c.base(), (float) c.z());
            shader.f3("uCloudShape[" + i + "]", c.top(), c.radius(), density);
            // floorMod keeps seeds in 0..1000002, and a float holds every integer in that range
            // exactly; e.g. -5 becomes 999998.
            shader.f("uCloudSeed[" + i + "]", Math.floorMod(c.seed(), 1_000_003L));
        }
        for (int i = 0; i < storms.size(); i++) {
            uploadStorm(shader, i, storms.get(i), partialTick);
        }
        shaders.drawQuad();
    }

    private static void uploadStorm(StormShaderPrograms.Program shader, int index, StormSnapshot storm,
            float partialTick) {
        // Uniform array elements are set by name, e.g. "uStormCenter[2]" for index 2.
        String suffix = "[" + index + "]";
        shader.f3("uStormCenter" + suffix, (float) storm.x(), storm.groundY(), (float) storm.z());
        shader.f2("uStormVelocity" + suffix, (float) storm.velocityX(), (float) storm.velocityZ());
        shader.f("uCloudBase" + suffix, storm.cloudBase());
        shader.f("uAnchorGround" + suffix, storm.anchorGroundY());
        shader.f("uCloudTop" + suffix, storm.cloudTop());
        shader.f("uStormRadius" + suffix, storm.radius());
        shader.f("uIntensity" + suffix, storm.intensity());
        shader.f("uCondensation" + suffix, storm.condensation());
        shader.f("uFunnelProgress" + suffix, storm.funnelProgress());
        shader.f("uPrecipitation" + suffix, storm.precipitation());
        shader.f("uSeed" + suffix, Math.floorMod(storm.seed(), 1_000_003L));
        shader.f("uStormAge" + suffix, ClientStormState.instance().renderAge(storm.id(), partialTick));
        shader.f3("uAtmosphere" + suffix, storm.moisture(), storm.instability(), storm.shear());
        int ground = storm.groundColor();
        // Unpacks 0xRRGGBB into three channels in 0..1.
        shader.f3("uGroundColor" + suffix, (ground >>> 16 & 255) / 255F, (ground >>> 8 & 255) / 255F,
                (ground & 255) / 255F);
        // Enum ordinals go to the shader as ints, so reordering these enums changes what the
        // shader receives.
        shader.i("uStage" + suffix, storm.stage().ordinal());
        shader.i("uShape" + suffix, storm.shape().ordinal());
        shader.i("uTier" + suffix, storm.tier());
        shader.f("uRopeOut" + suffix, storm.ropeOut());
        shader.f("uCirculation" + suffix, storm.circulation());
        shader.f("uGrowth" + suffix, storm.cloudGrowth());
        shader.f("uOrganization" + suffix, storm.organization());
        shader.f("uBaseRadius" + suffix, storm.baseRadius());
        // The smooth input reaches 1 once tornadoLife hits 0.26; the result starts at 0.22 when
        // the input is 0.
        shader.f("uForming" + suffix, 0.22F + 0.78F * TornadoProfile.smooth(storm.tornadoLife() / 0.26F));
        CloudField.Origin origin = storm.origin();
        shader.f3("uOriginShape" + suffix, origin.base(), origin.top(), origin.radius());
        shader.f("uOriginDensity" + suffix, origin.density());
        shader.f("uOriginSeed" + suffix, Math.floorMod(origin.seed(), 1_000_003L));
    }

    private void resolveHistory(Matrix4f inverse, Vec3 camera) {
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_ALWAYS);
        // Texture units: 0 current colour, 1 history colour, 2 current weather depth, 3 previous
        // scene depth, 4 history depth.
        resolveTarget.clear(Minecraft.ON_OSX);
        resolveTarget.bindWrite(true);
        GL11.glDisable(GL11.GL_BLEND);
        var shader = shaders.temporal();
        shader.use();
        bindTexture(0, stormTarget.getColorTextureId());
        bindTexture(1, historyTarget.getColorTextureId());
        bindTexture(2, stormTarget.getDepthTextureId());
        bindTexture(3, previousDepth.getDepthTextureId());
        bindTexture(4, historyTarget.getDepthTextureId());
        shader.i("uCurrent", 0);
        shader.i("uHistory", 1);
        shader.f2("uTexel", 1F / targetWidth, 1F / targetHeight);
        shader.i("uWeatherDepth", 2);
        shader.i("uHistoryDepth", 4);
        shader.i("uPreviousDepth", 3);
        shader.matrix("uInverse", inverse);
        // With no earlier frame, identity and a zero camera delta are sent, and uUseHistory is 0
        // in that case anyway.
        shader.matrix("uPrevious", previousViewProjection == null ? new Matrix4f() : previousViewProjection);
        Vec3 delta = previousCamera == null ? Vec3.ZERO : camera.subtract(previousCamera);
        shader.f3("uCameraDelta", (float) delta.x, (float) delta.y, (float) delta.z);
        shader.i("uUseHistory", historyValid && ClientConfig.TEMPORAL_SMOOTHING.get() ? 1 : 0);
        // LOW quality gives the history more weight, 0.84 against 0.78.
        shader.f("uHistoryWeight", targetQuality == ClientConfig.Quality.LOW ? 0.84F : 0.78F);
        shaders.drawQuad();
    }

    private void composite(RenderTarget main, Matrix4f inverse) {
        main.bindWrite(true);
        GL11.glEnable(GL11.GL_BLEND);
        // Premultiplied-alpha "over" blending of the storm image onto the world, for both colour
        // and alpha.
        GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
        // Depth test and depth writes are off, so the world depth buffer is left unchanged by the
        // composite.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        var shader = shaders.composite();
        shader.use();
        bindTexture(0, resolveTarget.getColorTextureId());
        bindTexture(1, depthCopy.getDepthTextureId());
        bindTexture(2, resolveTarget.getDepthTextureId());
        shader.i("uWeatherDepth", 2);
        shader.matrix("uInverse", inverse);
        shader.i("uStormColor", 0);
        shader.i("uDepth", 1);
        // The shader receives the scaled size, because the source colour is smaller than the main
        // target.
        shader.f2("uLowSize", targetWidth, targetHeight);
        shaders.drawQuad();
    }

    private Vector2f calculateHistoryOffset(Matrix4f currentViewProjection, Vec3 camera, Vec3 anchor, long signature,
            CameraType cameraType) {
        // Without a complete previous frame the offset is zero and the validity flag is left as it
        // is.
        if (!historyValid || previousCamera == null || previousAnchor == null || previousViewProjection == null) {
            return new Vector2f();
        }
        // A changed storm set, a large camera jump or a camera type switch makes the history unusable.
        if (signature != stormSignature || camera.distanceToSqr(previousCamera) > 16.0 * 16.0
                || previousCameraType != cameraType) {
            historyValid = false;
            return new Vector2f();
        }
        Vector2f current = project(currentViewProjection, camera, anchor);
        Vector2f previous = project(previousViewProjection, previousCamera, previousAnchor);
        Vector2f offset = previous.sub(current, new Vector2f());
        // Offsets are in 0..1 screen units, so a squared length above 0.08 means the anchor moved
        // about 0.28 of the screen. A NaN from project also drops the history.
        if (!Float.isFinite(offset.x) || !Float.isFinite(offset.y) || offset.lengthSquared() > 0.08F) {
            historyValid = false;
            return new Vector2f();
        }
        return offset;
    }

    /**
     * Points are made relative to the camera before transforming, which matches the
     * camera-relative matrices.
     */
    private static Vector2f project(Matrix4f matrix, Vec3 camera, Vec3 point) {
        Vector4f clip = new Vector4f(
                (float) (point.x - camera.x),
                (float) (point.y - camera.y),
                (float) (point.z - camera.z),
                1F
        );
        matrix.transform(clip);
        // A near-zero w would blow up the divide, so NaN is returned and rejected by the caller.
        if (Math.abs(clip.w) < 0.0001F) return new Vector2f(Float.NaN);
        // Maps normalised device coordinates from -1..1 into 0..1.
        return new Vector2f(clip.x / clip.w * 0.5F + 0.5F, clip.y / clip.w * 0.5F + 0.5F);
    }

    private void ensureTargets(int width, int height, ClientConfig.Quality quality, int stormCount) {
        float scale = quality.resolutionScale();
        if (ClientConfig.ADAPTIVE_STORM_RESOLUTION.get()) {
            // With adaptive resolution the scale shrinks for more than two storms: eight storms
            // multiply it by sqrt(2/8) = 0.5, while zero to two storms leave it at 1.
            scale *= (float) Math.sqrt(2.0 / Math.max(2, stormCount));
        }
        // At 1920x1080 with scale 0.25 this gives 480x270; neither side drops below 64.
        int scaledWidth = Math.max(64, Math.round(width * scale));
        int scaledHeight = Math.max(64, Math.round(height * scale));
        // Targets are rebuilt only when the source size, scaled size or quality changes. A change
        // in storm count can therefore rebuild them and drop the history.
        if (stormTarget != null && width == sourceWidth && height == sourceHeight
                && scaledWidth == targetWidth && scaledHeight == targetHeight && quality == targetQuality) return;
        destroyTargets();
        sourceWidth = width;
        sourceHeight = height;
        targetWidth = scaledWidth;
        targetHeight = scaledHeight;
        targetQuality = quality;
        stormTarget = target(true);
        historyTarget = target(true);
        resolveTarget = target(true);
        // Depth copies stay at full resolution, because copyDepthFrom copies from the full-size
        // main target.
        depthCopy = new TextureTarget(width, height, true, Minecraft.ON_OSX);
        previousDepth = new TextureTarget(width, height, true, Minecraft.ON_OSX);
        // Fresh history is cleared to transparent and marked invalid, so the first resolve ignores
        // it.
        historyTarget.clear(Minecraft.ON_OSX);
        historyValid = false;
    }

    private TextureTarget target(boolean depth) {
        TextureTarget target = new TextureTarget(targetWidth, targetHeight, depth, Minecraft.ON_OSX);
        // A transparent black clear means areas without weather add nothing under the
        // premultiplied blend.
        target.setClearColor(0F, 0F, 0F, 0F);
        // Linear filtering smooths the upscale from the reduced size in the composite pass.
        target.setFilterMode(GL11.GL_LINEAR);
        return target;
    }

    private static void bindTexture(int unit, int texture) {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    private static double distanceSq(StormSnapshot storm, Vec3 camera) {
        double dx = storm.x() - camera.x;
        double dz = storm.z() - camera.z;
        return dx * dx + dz * dz;
    }

    private void invalidateHistory() {
        historyValid = false;
    }

    private void destroyTargets() {
        gpuTimer.cleanup();
        if (stormTarget != null) stormTarget.destroyBuffers();
        if (depthCopy != null) depthCopy.destroyBuffers();
        if (previousDepth != null) previousDepth.destroyBuffers();
        if (historyTarget != null) historyTarget.destroyBuffers();
        if (resolveTarget != null) resolveTarget.destroyBuffers();
        stormTarget = historyTarget = resolveTarget = depthCopy = previousDepth = null;
    }

    public static void reset() {
        // GL objects may only be touched on the render thread, so teardown and reload are queued
        // there instead of running in the caller's thread.
        RenderSystem.recordRenderCall(() -> {
            INSTANCE.destroyTargets();
            INSTANCE.shaders.reload();
            INSTANCE.invalidateHistory();
        });
    }
}
