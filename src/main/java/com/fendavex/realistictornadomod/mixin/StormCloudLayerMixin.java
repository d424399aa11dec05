/*
 * Cancels vanilla cloud rendering whenever the storm atmosphere says it draws its own cloud layer
 * instead.
 */
package com.fendavex.realistictornadomod.mixin;

import com.fendavex.realistictornadomod.client.StormAtmosphere;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class StormCloudLayerMixin {
    @Inject(method = "renderClouds", at = @At("HEAD"), cancellable = true)
    private void fendavex$localCloudLayer(CallbackInfo callback) {
        // The check runs on every cloud render call, so vanilla clouds come back as soon as
        // replacesClouds() turns false.
        if (StormAtmosphere.replacesClouds()) callback.cancel();
    }
}
