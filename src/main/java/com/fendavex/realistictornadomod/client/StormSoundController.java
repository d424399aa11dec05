/*
 * Drives storm audio on the client: cues queued by queue() are counted down and played in tick(),
 * and five looping sounds get target volumes and pitch from nearby storms on each tick. queue()
 * also records the latest thunder flash, which flashStrength() turns into a short, decaying
 * brightness. All state is static and tied to one ClientLevel, and tick() calls clear() when the
 * level changes, which stops the loops and drops pending cues. The loops are created once any
 * storm gain is audible and kept until clear(); every 20 ticks, any loop that has stopped is
 * started again.
 */
package com.fendavex.realistictornadomod.client;

import com.fendavex.realistictornadomod.ClientConfig;
import com.fendavex.realistictornadomod.ModSounds;
import com.fendavex.realistictornadomod.network.StormCuePayload;
import com.fendavex.realistictornadomod.weather.StormHazards;
import com.fendavex.realistictornadomod.weather.StormSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class StormSoundController {

  private static final List<DelayedCue> CUES = new ArrayList<>();

  /**
   * The five loops are created together and nulled together, so a non-null wind means all five
   * exist.
   */
  private static StormLoopSound wind, windInside;

  private static StormLoopSound roar;

  private static StormLoopSound rain;

  private static StormLoopSound rainInside;

  private static ClientLevel soundLevel;

  /**
   * Counts down ticks until the next check for stopped loops. Starting at 0 makes the first check
   * happen on the first tick after the loops exist.
   */
  private static int restartTimer;

  private static Vec3 flashPosition = Vec3.ZERO;

  /**
   * -100 keeps the flash age far beyond the 9-tick window, so no flash shows until a thunder cue
   * arrives.
   */
  private static long flashTick = -100L;

  private StormSoundController() {
  }

  /**
   * For a THUNDER cue, the flash is recorded on arrival, while the thunder sound waits delayTicks
   * ticks.
   */
  public static void queue(StormCuePayload payload) {

    if (payload.cue() == StormCuePayload.THUNDER
      && Minecraft.getInstance().level != null) {

      flashPosition
        = new Vec3(
          payload.x(),
          payload.y(),
          payload.z());

      flashTick
        = Minecraft.getInstance()
          .level
          .getGameTime();
    }

    // The queue is capped at 64 entries; when it is full, the oldest entry is dropped to make
    // room.
    if (CUES.size() >= 64) {
      CUES.removeFirst();
    }

    CUES.add(
      new DelayedCue(
        payload,
        payload.delayTicks()));
  }

  public static Vec3
      flashPosition() {

    return flashPosition;
  }

  /**
   * Age is the number of ticks since the last thunder cue, plus the partial tick. Strength is
   * exp(-0.4·age) for ages 0 to 9 and zero outside that range, and it is halved between ages 3 and
   * 4.5 as a flicker. At age 0 it is 1, at 3.5 about 0.247·0.5 ≈ 0.12, and at 9 about 0.027.
   */
  public static float flashStrength(
    float partialTick
  ) {

    ClientLevel level
      = Minecraft.getInstance().level;

    if (level == null) {
      return 0f;
    }

    float age
      = level.getGameTime()
      - flashTick
      + partialTick;

    if (age < 0f || age > 9f) {
      return 0f;
    }

    float decay
      = (float) Math.exp(-age * 0.40);

    float flicker
      = age > 3f
        && age < 4.5
      ? 0.50f
      : 1f;

    return decay * flicker;
  }

  /**
   * Finishes and stops each existing loop, then drops the references and resets the timers, so the
   * next audible tick builds fresh loops.
   */
  public static void clear() {

    CUES.clear();

    for (StormLoopSound loop
        : new StormLoopSound[] {
          wind,
          windInside,
          roar,
          rain,
          rainInside
        }) {

      if (loop != null) {
        loop.finish();
        Minecraft.getInstance()
          .getSoundManager()
          .stop(loop);
      }
    }

    wind = null;
    windInside = null;
    roar = null;
    rain = null;
    rainInside = null;
    soundLevel = null;
    restartTimer = 0;
    flashTick = -100L;
  }

  public static void tick() {

    Minecraft minecraft
      = Minecraft.getInstance();

    if (minecraft.level == null
      || minecraft.player == null
      || minecraft.isPaused()) {
      return;
    }

    // The loops are bound to the level they were created with, so a level change drops them before
    // anything else runs.
    if (soundLevel != minecraft.level) {
      clear();
      soundLevel = minecraft.level;
    }

    // Walks backwards so removing the current entry only shifts entries already visited. The
    // post-decrement makes a cue with delayTicks 3 play on the fourth unpaused tick, while a delay
    // of 0 or below plays on the first.
    for (int index = CUES.size() - 1;
      index >= 0;
      index--) {

      DelayedCue cue
        = CUES.get(index);

      if (cue.ticks-- > 0) {
        continue;
      }

      // Only a THUNDER cue makes a sound; any other cue is just discarded once due.
      if (cue.payload.cue() == StormCuePayload.THUNDER) {

        // Thunder volume is the cue volume times the configured volume times 6, cut to a quarter
        // under a roof. Pitch varies randomly between 0.88 and 1.06.
        double volume
          = cue.payload.volume()
          * ClientConfig.WEATHER_SOUND_VOLUME.get();

        minecraft.level.playLocalSound(
          cue.payload.x(),
          cue.payload.y(),
          cue.payload.z(),
          ModSounds.THUNDER_DISTANT.get(),
          SoundSource.WEATHER,
          (float) (
            volume
              * 6.0
              * (
                hasRoof(
                  minecraft,
                  minecraft.player
                    .blockPosition())
                  ? 0.25
                  : 1.0
              )
          ),
          0.88f
            + minecraft.level.random
              .nextFloat()
              * 0.18f,
          false);
      }

      CUES.remove(index);
    }

    float configured
      = ClientConfig.WEATHER_SOUND_VOLUME.get()
        .floatValue();

    boolean roofed
      = hasRoof(
        minecraft,
        minecraft.player
          .blockPosition());

    float windGain = 0f;
    float roarGain = 0f;
    float rainGain = 0f;

    float pitch = 1f;

    // Each layer takes the maximum over all storms rather than a sum. Wind fades to zero at
    // max(180, 2.8·radius): a storm of radius 50 uses 180, so a player 90 away gets local 0.5 and,
    // at intensity 1, a wind gain of 0.32.
    for (StormSnapshot storm
        : ClientStormState.instance()
          .sample(0f)) {

      double distance
        = Math.sqrt(
          distanceSq(
            storm,
            minecraft.player.getX(),
            minecraft.player.getZ()));

      double radius
        = Math.max(
          180.0,
          storm.radius() * 2.8);

      float local
        = (float) Mth.clamp(
          1.0 - distance / radius,
          0.0,
          1.0);

      windGain
        = Math.max(
          windGain,
          local
            * storm.intensity()
            * 0.64f);

      // Roar comes only from storms with ground circulation and fades out at max(150,
      // 1.35·radius). Pitch follows the storm with the loudest roar: tier 2 gives 1.04 - 0.07 =
      // 0.97, so higher tiers sound lower.
      if (storm.hasGroundCirculation()) {

        float vortex
          = (float) Mth.clamp(
            1.0
              - distance
                / Math.max(
                  150.0,
                  storm.radius()
                    * 1.35),
            0.0,
            1.0);

        float roarLocal
          = vortex
            * storm.circulation()
            * (
              0.50f
                + storm.tier()
                  * 0.09f
            );

        if (roarLocal > roarGain) {

          roarGain = roarLocal;

          pitch
            = 1.04f
              - storm.tier()
                * 0.035f;
        }
      }

      // Rain is computed only when LOCAL_ATMOSPHERE is on; otherwise rainGain stays 0.
      if (ClientConfig.LOCAL_ATMOSPHERE.get()) {

        rainGain
          = Math.max(
            rainGain,
            StormHazards.rainfall(
              storm,
              minecraft.player
                .getEyePosition())
              * 0.54f);
      }
    }

    // All five loops are built together the first time the summed gains pass 0.002. They are not
    // torn down when storms fade; their targets just fall to zero.
    if (wind == null
      && windGain
        + roarGain
        + rainGain
        > 0.002f) {

      wind
        = new StormLoopSound(
          ModSounds.STORM_WIND.get(),
          soundLevel);

      windInside
        = new StormLoopSound(
          ModSounds
            .STORM_WIND_MUFFLED
            .get(),
          soundLevel);

      roar
        = new StormLoopSound(
          ModSounds
            .TORNADO_ROAR
            .get(),
          soundLevel);

      rain
        = new StormLoopSound(
          ModSounds.STORM_RAIN.get(),
          soundLevel);

      rainInside
        = new StormLoopSound(
          ModSounds
            .STORM_RAIN_MUFFLED
            .get(),
          soundLevel);
    }

    if (wind == null) {
      return;
    }

    // Rain chooses between its outdoor and muffled loops by precipitation exposure, whereas wind
    // and roar use the roofed scan.
    boolean sheltered
      = !StormHazards
        .precipitationExposed(
          minecraft.level,
          minecraft.player
            .blockPosition());

    // Each layer moves between an outdoor and a muffled loop. Under a roof, wind shifts to the
    // muffled loop at 60% gain, and sheltered rain shifts to its muffled loop at 45%. Roar has a
    // single loop that drops to 28% when roofed.
    wind.target(
      roofed
        ? 0f
        : windGain
          * configured,
      1f);

    windInside.target(
      roofed
        ? windGain
          * configured
          * 0.60f
        : 0f,
      1f);

    roar.target(
      roarGain
        * configured
        * (
          roofed
            ? 0.28f
            : 1f
        ),
      pitch);

    rain.target(
      sheltered
        ? 0f
        : rainGain
          * configured,
      1f);

    rainInside.target(
      sheltered
        ? rainGain
          * configured
          * 0.45f
        : 0f,
      1f);

    // Every 20 ticks, any loop that the sound manager no longer reports as active is played again.
    if (--restartTimer <= 0) {

      restartTimer = 20;

      for (StormLoopSound loop
          : new StormLoopSound[] {
            wind,
            windInside,
            roar,
            rain,
            rainInside
          }) {

        if (!minecraft
          .getSoundManager()
          .isActive(loop)) {

          minecraft
            .getSoundManager()
            .play(loop);
        }
      }
    }
  }

  /**
   * Scans 2 to 16 blocks above the given position and reports a roof at the first block with a
   * non-empty collision shape. Offsets 0 and 1 are skipped, so blocks at the player's feet and
   * head level don't count.
   */
  private static boolean hasRoof(
    Minecraft minecraft,
    BlockPos start
  ) {

    for (int y = 2;
      y <= 16;
      y++) {

      if (!minecraft.level.getBlockState(
        start.above(y))
        .getCollisionShape(
          minecraft.level,
          start.above(y))
        .isEmpty()) {

        return true;
      }
    }

    return false;
  }

  /**
   * Horizontal squared distance only; storm height is ignored.
   */
  private static double distanceSq(
    StormSnapshot storm,
    double x,
    double z
  ) {

    double dx = storm.x() - x;

    double dz = storm.z() - z;

    return dx * dx + dz * dz;
  }

  /**
   * Pairs a cue with its remaining tick count, which tick() decrements in place.
   */
  private static final class DelayedCue {

    private final StormCuePayload payload;

    private int ticks;

    private DelayedCue(
      StormCuePayload payload,
      int ticks
    ) {

      this.payload = payload;
      this.ticks = ticks;
    }
  }
}
