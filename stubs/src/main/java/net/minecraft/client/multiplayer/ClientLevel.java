// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import standin.Client;
import standin.Server;

/** The client's view of one dimension: blocks and time come from the matching ServerLevel (an integrated connection). */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true, RandomSource.create());
    }

    /**
     * Reads the server's level directly, unlike Minecraft, whose client level holds its own chunks
     * filled from packets.
     */
    private Level server() {
        return Server.level(dimension());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server().getBlockState(pos);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return server().hasChunkAt(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return server().getHeight(type, x, z);
    }

    @Override
    public long getGameTime() {
        return server().getGameTime();
    }

    @Override
    public long getDayTime() {
        return server().getDayTime();
    }

    @Override
    public boolean isDay() {
        return server().isDay();
    }

    public void addParticle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        // Only counts the particle and draws none, unlike Minecraft, which spawns it.
        Client.addParticles(1);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Client.recordSound(sound, volume, pitch);
    }

    /** Fraction of the day, 0 at noon. */
    public float getTimeOfDay(float partialTick) {
        // A plain linear fraction, without the easing that Minecraft's dimension applies.
        double day = (getDayTime() + partialTick) / 24000.0 - 0.25;
        return (float) (day - Math.floor(day));
    }

    /** Sky brightness: 1 at noon down to 0.2 at night. */
    public float getSkyDarken(float partialTick) {
        float light = Mth.clamp((float) Math.cos(getTimeOfDay(partialTick) * Math.PI * 2) * 2F + 0.5F, 0F, 1F);
        return 0.2F + 0.8F * light;
    }
}
