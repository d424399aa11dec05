/*
 * Darkens fog colour and spawns rain, hail particles and hail sounds around the camera from the
 * client's sampled storm snapshots, with StormHazards supplying rainfall, hail and outflow values;
 * both event handlers do nothing unless the local atmosphere option is on. replacesClouds reports
 * whether the volumetric storm renderer should stand in for vanilla clouds.
 */
package com.fendavex.realistictornadomod.client;

import com.fendavex.realistictornadomod.ClientConfig;
import com.fendavex.realistictornadomod.weather.StormHazards;
import com.fendavex.realistictornadomod.weather.StormSnapshot;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "fendavex", value = Dist.CLIENT)
public final class StormAtmosphere {
    private StormAtmosphere() {
    }

    /**
     * True only with a level loaded, both cloud options on, graphics not Fabulous, the overworld
     * active and the storm renderer not marked failed.
     */
    public static boolean replacesClouds() {
        Minecraft client = Minecraft.getInstance();
        return client.level != null
                && ClientConfig.VOLUMETRIC_STORMS.get()
                && ClientConfig.REPLACE_VANILLA_CLOUDS.get()
                && client.options.graphicsMode().get() != GraphicsStatus.FABULOUS
                && client.level.dimension() == Level.OVERWORLD
                && !StormRenderer.failed();
    }

    public static float rainfall(StormSnapshot storm, Vec3 point) {
        return StormHazards.rainfall(storm, point);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor event) {
        // Skipped when the camera is inside a fluid, so that fluid's own fog colour is left alone.
        if (!ClientConfig.LOCAL_ATMOSPHERE.get() || event.getCamera().getFluidInCamera() != FogType.NONE) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        float shade = 0F;
        for (StormSnapshot storm : ClientStormState.instance().sample((float) event.getPartialTick())) {
            // Only storms whose cloud top is at or above the camera contribute.
            if (camera.y <= storm.cloudTop()) {
                double distance = Math.hypot(storm.x() - camera.x, storm.z() - camera.z);
                // The strongest single storm wins, fading linearly to zero at 1.45 radii: radius
                // 100, distance 72.5 and intensity 0.8 give 0.8 × 0.5 = 0.4.
                shade = Math.max(shade, storm.intensity() * (float) Math.clamp(1D - distance / (storm.radius() * 1.45D), 0D, 1D));
            }
        }
        // Red is cut most and blue least, so a shade of 0.4 keeps 80% red, 81.6% green and 83.2%
        // blue.
        event.setRed(event.getRed() * (1F - shade * 0.5F));
        event.setGreen(event.getGreen() * (1F - shade * 0.46F));
        event.setBlue(event.getBlue() * (1F - shade * 0.42F));
    }

    @SubscribeEvent
    public static void rain(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (!ClientConfig.LOCAL_ATMOSPHERE.get() || client.level == null || client.player == null || client.isPaused()) {
            return;
        }
        Vec3 camera = client.gameRenderer.getMainCamera().getPosition();
        StormSnapshot strongest = null;
        float rain = 0F;
        // Partial tick 0 because this runs once per tick, not per frame.
        for (StormSnapshot storm : ClientStormState.instance().sample(0F)) {
            float strength = rainfall(storm, camera);
            if (strength > rain) {
                rain = strength;
                strongest = storm;
            }
        }
        // strongest stays null when no storm gives positive rainfall at the camera.
        if (strongest == null || rain < 0.05F) {
            return;
        }
        RandomSource random = client.level.random;
        float hail = StormHazards.hail(strongest, camera);
        // Rainfall 0.5 spawns up to 12 drops in a 28 by 28 block square centred on the camera, 5
        // to 15 blocks above it; unloaded or covered spots are skipped.
        int particles = Math.round(rain * 24F);
        for (int i = 0; i < particles; i++) {
            double x = camera.x + (random.nextDouble() - 0.5D) * 28D;
            double z = camera.z + (random.nextDouble() - 0.5D) * 28D;
            double y = camera.y + 5D + random.nextDouble() * 10D;
            BlockPos position = BlockPos.containing(x, y, z);
            if (client.level.hasChunkAt(position) && StormHazards.precipitationExposed(client.level, position)) {
                client.level.addParticle(ParticleTypes.RAIN, x, y, z, strongest.velocityX() * 2D, -0.8D, strongest.velocityZ() * 2D);
                // Each placed drop has a hail × 0.65 chance of adding a hailstone drifting with
                // the storm's outflow.
                if (random.nextFloat() < hail * 0.65F) {
                    Vec3 wind = StormHazards.outflow(strongest, new Vec3(x, y, z)).scale(0.015D);
                    client.level.addParticle(ParticleTypes.ITEM_SNOWBALL, x, y, z, wind.x, -0.8D - random.nextDouble() * 0.5D, wind.z);
                }
            }
        }
        // Hail sounds only above 0.18 and only on game ticks divisible by 12, scaled by the
        // weather sound volume option.
        if (hail > 0.18F && client.level.getGameTime() % 12L == 0L) {
            client.level.playLocalSound(camera.x, camera.y, camera.z, SoundEvents.STONE_HIT, SoundSource.WEATHER, hail * ClientConfig.WEATHER_SOUND_VOLUME.get().floatValue() * 0.22F, 1.35F + random.nextFloat() * 0.35F, false);
        }
    }
}
