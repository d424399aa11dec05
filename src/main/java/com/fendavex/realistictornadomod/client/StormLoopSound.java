/*
 * A looping, non-positional weather sound whose volume and pitch glide toward values set through
 * target, stopping itself once the client's level is no longer the one it was created for.
 */
package com.fendavex.realistictornadomod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

final class StormLoopSound extends AbstractTickableSoundInstance {
    private final ClientLevel owner;
    private float target;

    StormLoopSound(SoundEvent event, ClientLevel owner) {
        super(event, SoundSource.WEATHER, SoundInstance.createUnseededRandom());
        this.owner = owner;
        this.looping = true;
        this.delay = 0;
        this.relative = true;
        this.attenuation = Attenuation.NONE;
        // Starts near silent and fades in; canStartSilent lets it begin playing at this level.
        this.volume = 0.0001F;
        this.pitch = 1F;
    }

    void target(float gain, float rate) {
        target = Mth.clamp(gain, 0F, 1F);
        pitch += (rate - pitch) * 0.08F;
    }

    void finish() {
        stop();
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        if (Minecraft.getInstance().level != owner) {
            stop();
            return;
        }
        // Closes 9% of the gap each tick, so from 0 toward 1 it reaches 0.09 after one tick; a
        // fade to 0 snaps to silence below 0.0001.
        volume += (target - volume) * 0.09F;
        if (target == 0F && volume < 0.0001F) {
            volume = 0F;
        }
    }
}
