/*
 * Registers seven sound events with NeoForge through a deferred register and exposes a holder for
 * each one. The holders are declared when the class loads. register(IEventBus) must then be called
 * on the mod bus so the deferred register can create the events.
 */
package com.fendavex.realistictornadomod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {

    /**
     * All holders below use the "fendavex" namespace. They stay unbound until
     * register(IEventBus) has been called and registration has run.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
        Registries.SOUND_EVENT,
        "fendavex"
    );

    /**
     * Each of these holders needs SOUNDS to already exist, so they must stay below it.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> STORM_WIND = register("storm_wind");
    public static final DeferredHolder<SoundEvent, SoundEvent> STORM_WIND_MUFFLED = register("storm_wind_muffled");
    public static final DeferredHolder<SoundEvent, SoundEvent> TORNADO_ROAR = register("tornado_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> DETECTOR_SIREN = register("detector_siren");
    public static final DeferredHolder<SoundEvent, SoundEvent> THUNDER_DISTANT = register("thunder_distant");
    public static final DeferredHolder<SoundEvent, SoundEvent> STORM_RAIN = register("storm_rain");
    public static final DeferredHolder<SoundEvent, SoundEvent> STORM_RAIN_MUFFLED = register("storm_rain_muffled");

    /**
     * Builds the full id from the same name that is used for the registry entry, so each event's
     * id matches its holder's id. A variable-range event's audible distance scales with the volume
     * it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("fendavex", name);
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    private ModSounds() {
    }
}
