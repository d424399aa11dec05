/*
 * Registers the /storm and /tornado command trees and runs each command against the level's
 * StormManager. Help, status, forecast and inspect are open to any source, while spawn, clear,
 * outbreak and demo need permission level 2. Every spawn path first checks the target with
 * validSpawn, then asks the manager to create a cell and reports its short id, which is the first
 * 8 characters of its UUID. When no position or seed is given, the source's position and a fresh
 * random long are used instead.
 */
package com.fendavex.realistictornadomod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.fendavex.realistictornadomod.network.StormNetwork;
import com.fendavex.realistictornadomod.weather.StormCell;
import com.fendavex.realistictornadomod.weather.StormForecast;
import com.fendavex.realistictornadomod.weather.StormManager;
import com.fendavex.realistictornadomod.weather.StormSnapshot;
import com.fendavex.realistictornadomod.weather.TornadoShape;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class StormCommands {
    private StormCommands() {
    }

    /**
     * Brigadier merges literal nodes that share a name, so the later "tornado" registrations add
     * their outbreak and demo branches to the same root. Those later roots carry no executes, so
     * tornadoHelp remains the action of bare /tornado. At each optional level, pos falls back to
     * the source position and seed falls back to a new random long.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("storm")
            .executes(context -> help(context.getSource()))
            .then(Commands.literal("help").executes(context -> help(context.getSource())))
            .then(Commands.literal("status").executes(context -> status(context.getSource())))
            .then(Commands.literal("forecast").executes(context -> forecast(context.getSource())))
            .then(Commands.literal("inspect").executes(context -> inspect(context.getSource())))
            .then(Commands.literal("spawn")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("supercell")
                    .executes(context -> spawnSupercell(context.getSource(), context.getSource().getPosition(), new Random().nextLong()))
                    .then(Commands.argument("pos", Vec3Argument.vec3())
                        .executes(context -> spawnSupercell(context.getSource(), Vec3Argument.getVec3(context, "pos"), new Random().nextLong()))
                        .then(Commands.argument("seed", LongArgumentType.longArg())
                            .executes(context -> spawnSupercell(context.getSource(), Vec3Argument.getVec3(context, "pos"), LongArgumentType.getLong(context, "seed")))))))
            .then(Commands.literal("clear")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("all").executes(context -> clearAll(context.getSource())))
                .then(Commands.literal("nearest").executes(context -> clearNearest(context.getSource())))
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests((context, builder) -> {
                        // Suggests the full UUID of every current storm. clearId also accepts any
                        // unique prefix of 8 or more characters.
                        StormManager.get(context.getSource().getLevel()).storms().forEach(s -> builder.suggest(s.id().toString()));
                        return builder.buildFuture();
                    })
                    .executes(context -> clearId(context.getSource(), StringArgumentType.getString(context, "id"))))));

        dispatcher.register(Commands.literal("tornado")
            .executes(context -> tornadoHelp(context.getSource()))
            .then(Commands.literal("spawn")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("tier", IntegerArgumentType.integer(0, 5))
                    .executes(context -> spawnTornado(context.getSource(), IntegerArgumentType.getInteger(context, "tier"), context.getSource().getPosition(), new Random().nextLong()))
                    .then(Commands.argument("pos", Vec3Argument.vec3())
                        .executes(context -> spawnTornado(context.getSource(), IntegerArgumentType.getInteger(context, "tier"), Vec3Argument.getVec3(context, "pos"), new Random().nextLong()))
                        .then(Commands.argument("seed", LongArgumentType.longArg())
                            .executes(context -> spawnTornado(context.getSource(), IntegerArgumentType.getInteger(context, "tier"), Vec3Argument.getVec3(context, "pos"), LongArgumentType.getLong(context, "seed"))))))));

        dispatcher.register(Commands.literal("tornado")
            .then(Commands.literal("outbreak")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("tier", IntegerArgumentType.integer(0, 5))
                    .then(Commands.argument("cycles", IntegerArgumentType.integer(1, 3))
                        .executes(c -> outbreak(c.getSource(), IntegerArgumentType.getInteger(c, "tier"), IntegerArgumentType.getInteger(c, "cycles"), c.getSource().getPosition(), new Random().nextLong()))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                            .executes(c -> outbreak(c.getSource(), IntegerArgumentType.getInteger(c, "tier"), IntegerArgumentType.getInteger(c, "cycles"), Vec3Argument.getVec3(c, "pos"), new Random().nextLong()))
                            .then(Commands.argument("seed", LongArgumentType.longArg())
                                .executes(c -> outbreak(c.getSource(), IntegerArgumentType.getInteger(c, "tier"), IntegerArgumentType.getInteger(c, "cycles"), Vec3Argument.getVec3(c, "pos"), LongArgumentType.getLong(c, "seed")))))))));

        // Adds one demo literal per TornadoShape and captures that shape in its lambdas, so
        // chooseShape is bypassed. Lowercasing with Locale.ROOT keeps the literal the same under
        // any default locale.
        for (TornadoShape shape : TornadoShape.values()) {
            dispatcher.register(Commands.literal("tornado")
                .then(Commands.literal("demo")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.literal(shape.name().toLowerCase(Locale.ROOT))
                        .then(Commands.argument("tier", IntegerArgumentType.integer(0, 5))
                            .executes(c -> spawnTornado(c.getSource(), IntegerArgumentType.getInteger(c, "tier"), c.getSource().getPosition(), new Random().nextLong(), shape))
                            .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(c -> spawnTornado(c.getSource(), IntegerArgumentType.getInteger(c, "tier"), Vec3Argument.getVec3(c, "pos"), new Random().nextLong(), shape))
                                .then(Commands.argument("seed", LongArgumentType.longArg())
                                    .executes(c -> spawnTornado(c.getSource(), IntegerArgumentType.getInteger(c, "tier"), Vec3Argument.getVec3(c, "pos"), LongArgumentType.getLong(c, "seed"), shape))))))));
        }
    }

    /**
     * Reports on the storm nearest the source's x and z. Diameters are radius times 2, and the
     * funnel diameter shows 0 until the storm has ground circulation. For the wind figure, 44.704
     * m/s divided by 0.44704 gives 100 mph. With no storm at all, the command falls back to the
     * status listing.
     */
    private static int inspect(CommandSourceStack source) {
        return StormManager.get(source.getLevel()).nearest(source.getPosition().x, source.getPosition().z).map(storm -> {
            StormSnapshot s = storm.snapshot();
            // Peak wind is converted from meters per second to miles per hour
            source.sendSuccess(() -> Component.translatable("command.fendavex.inspect",
                s.id().toString().substring(0, 8), Math.round(s.x()), Math.round(s.z()),
                s.hasGroundCirculation() ? Math.round(s.funnelRadius(0) * 2F) : 0, Math.round(s.baseRadius() * 2F),
                Math.round(s.peakMetersPerSecond() / 0.44704), s.secondsUntilCirculation()), false);
            return 1;
        }).orElseGet(() -> status(source));
    }

    /**
     * Ranks every storm with an unbounded range, so distance never excludes one, and describes
     * only the top entry. The forecast level becomes the command's result value, while an empty
     * list falls back to status.
     */
    private static int forecast(CommandSourceStack source) {
        List<StormSnapshot> threats = StormForecast.ranked(StormManager.get(source.getLevel()).snapshots(), source.getPosition(),
            Double.POSITIVE_INFINITY);
        if (threats.isEmpty()) return status(source);
        StormForecast forecast = StormForecast.at(threats.getFirst(), source.getPosition());
        source.sendSuccess(forecast::description, false);
        return forecast.level();
    }

    private static int clearId(CommandSourceStack source, String prefix) {
        StormManager manager = StormManager.get(source.getLevel());
        List<StormCell> matches = manager.storms().stream().filter(s -> s.id().toString().startsWith(prefix)).toList();
        // The prefix must match exactly one storm and be at least 8 characters long. A short id
        // copied from status therefore works unless two storms share it, and an empty prefix,
        // which matches every storm, is rejected.
        if (matches.size() != 1 || prefix.length() < 8) {
            source.sendFailure(Component.translatable("command.fendavex.invalid_id"));
            return 0;
        }
        manager.remove(source.getLevel(), matches.getFirst().id());
        // Echoes the prefix as the user typed it, not the full id.
        source.sendSuccess(() -> Component.translatable("command.fendavex.cleared_nearest", prefix), true);
        return 1;
    }

    private static int help(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.fendavex.storm.help"), false);
        return 1;
    }

    private static int tornadoHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("command.fendavex.tornado.help"), false);
        return 1;
    }

    /**
     * Returns 0 with a clear message when no storms exist, otherwise the storm count. Each line
     * gives the short id, lowercased stage, tier and horizontal distance rounded to whole blocks.
     * For example, offsets of 30 and 40 give a distance of 50.
     */
    private static int status(CommandSourceStack source) {
        StormManager manager = StormManager.get(source.getLevel());
        if (manager.storms().isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.fendavex.status.clear"), false);
            return 0;
        }
        Vec3 pos = source.getPosition();
        source.sendSuccess(() -> Component.translatable("command.fendavex.status.count", manager.storms().size()), false);
        for (StormCell storm : manager.storms()) {
            int distance = (int) Math.round(Math.sqrt(Math.pow(storm.x() - pos.x, 2) + Math.pow(storm.z() - pos.z, 2)));
            String stage = storm.stage().name().toLowerCase(Locale.ROOT);
            source.sendSuccess(() -> Component.translatable("command.fendavex.status.entry",
                storm.id().toString().substring(0, 8), stage, storm.tier(), distance), false);
        }
        return manager.storms().size();
    }

    /**
     * Unlike the tornado paths, this method checks the active-storm cap itself before creating
     * anything.
     */
    private static int spawnSupercell(CommandSourceStack source, Vec3 pos, long seed) {
        ServerLevel level = source.getLevel();
        if (!validSpawn(level, pos, source)) return 0;
        StormManager manager = StormManager.get(level);
        if (manager.storms().size() >= Config.MAX_ACTIVE_STORMS.get()) {
            source.sendFailure(Component.translatable("command.fendavex.limit", Config.MAX_ACTIVE_STORMS.get()));
            return 0;
        }
        // The seeded draws happen in a fixed order, so the same seed gives the same outcome. The
        // first nextDouble below TORNADO_CHANCE makes the cell tornadic, and only then does a
        // second nextInt(100) pick the tier. Non-tornadic cells get tier 0.
        Random random = new Random(seed);
        boolean tornadic = random.nextDouble() < Config.TORNADO_CHANCE.get();
        int tier = tornadic ? weightedTier(random.nextInt(100)) : 0;
        StormCell storm = manager.growSupercell(level, pos.x, pos.z, seed, tornadic, tier, StormManager.chooseShape(seed, tier));
        announceSpawn(source, storm, false);
        return 1;
    }

    /**
     * Derives the shape from the seed and tier when the caller does not force one.
     */
    private static int spawnTornado(CommandSourceStack source, int tier, Vec3 pos, long seed) {
        return spawnTornado(source, tier, pos, seed, StormManager.chooseShape(seed, tier));
    }

    private static int spawnTornado(CommandSourceStack source, int tier, Vec3 pos, long seed, TornadoShape shape) {
        ServerLevel level = source.getLevel();
        if (!validSpawn(level, pos, source)) return 0;
        StormManager manager = StormManager.get(level);
        // The cap check is left to formTornado, and an empty result is reported with the
        // storm-limit message.
        Optional<StormCell> formed = manager.formTornado(level, pos.x, pos.z, seed, tier, shape);
        if (formed.isEmpty()) {
            source.sendFailure(Component.translatable("command.fendavex.limit", Config.MAX_ACTIVE_STORMS.get()));
            return 0;
        }
        StormCell storm = formed.get();
        announceSpawn(source, storm, true);
        source.sendSuccess(() -> Component.translatable("command.fendavex.formation",
            Math.round(storm.x()), Math.round(storm.z()), storm.snapshot().secondsUntilCirculation()), false);
        return 1;
    }

    /**
     * Forms a tornado the same way spawnTornado does, then sets its cycle count of 1 to 3.
     */
    private static int outbreak(CommandSourceStack source, int tier, int cycles, Vec3 pos, long seed) {
        if (!validSpawn(source.getLevel(), pos, source)) return 0;
        StormManager manager = StormManager.get(source.getLevel());
        Optional<StormCell> result = manager.formTornado(source.getLevel(), pos.x, pos.z, seed, tier,
            StormManager.chooseShape(seed, tier));
        if (result.isEmpty()) {
            source.sendFailure(Component.translatable("command.fendavex.limit", Config.MAX_ACTIVE_STORMS.get()));
            return 0;
        }
        StormCell cell = result.get();
        // The cycle count is changed after formTornado returns. The manager is therefore marked
        // dirty and a full sync is sent afterwards, so both carry the new count.
        cell.setCycleCount(cycles);
        manager.setDirty();
        StormNetwork.sendFull(source.getLevel(), manager);
        source.sendSuccess(() -> Component.translatable("command.fendavex.outbreak",
            cell.id().toString().substring(0, 8), cycles, cell.snapshot().secondsUntilCirculation()), true);
        return 1;
    }

    /**
     * Runs three checks in order and stops at the first failure, which sends its own message and
     * returns false. The checks are: y within [min build height, max build height), finite
     * coordinates inside the world border, and a loaded chunk.
     */
    private static boolean validSpawn(ServerLevel level, Vec3 pos, CommandSourceStack source) {
        // A NaN y makes both comparisons false and passes this check. The isFinite test below then
        // rejects it.
        if (pos.y < level.getMinBuildHeight() || pos.y >= level.getMaxBuildHeight()) {
            source.sendFailure(Component.translatable("command.fendavex.invalid_height"));
            return false;
        }
        // The || short-circuits, so non-finite coordinates are rejected before BlockPos.containing
        // is ever called on them.
        if (!Double.isFinite(pos.x) || !Double.isFinite(pos.y) || !Double.isFinite(pos.z)
            || !level.getWorldBorder().isWithinBounds(BlockPos.containing(pos))) {
            source.sendFailure(Component.translatable("command.fendavex.outside_border"));
            return false;
        }
        if (!level.hasChunkAt(BlockPos.containing(pos))) {
            source.sendFailure(Component.translatable("command.fendavex.unloaded"));
            return false;
        }
        return true;
    }

    /**
     * The flag chooses between the tornado and supercell messages. The seed is included so the
     * same spawn can be repeated with the seed argument, and the message is broadcast to admins.
     */
    private static void announceSpawn(CommandSourceStack source, StormCell storm, boolean immediate) {
        source.sendSuccess(() -> Component.translatable(immediate
                ? "command.fendavex.spawned_tornado"
                : "command.fendavex.spawned_supercell",
            storm.id().toString().substring(0, 8), storm.tier(), storm.shape().name().toLowerCase(Locale.ROOT), storm.seed()), true);
    }

    /**
     * The command result is the number of storms removed, which is 0 when none existed.
     */
    private static int clearAll(CommandSourceStack source) {
        int removed = StormManager.get(source.getLevel()).clearAll(source.getLevel());
        source.sendSuccess(() -> Component.translatable("command.fendavex.cleared", removed), true);
        return removed;
    }

    private static int clearNearest(CommandSourceStack source) {
        StormManager manager = StormManager.get(source.getLevel());
        Vec3 pos = source.getPosition();
        // Nearest is measured on x and z only. An empty result becomes null and is reported as
        // "none".
        UUID id = manager.nearest(pos.x, pos.z).map(StormCell::id).orElse(null);
        if (id == null) {
            source.sendFailure(Component.translatable("command.fendavex.none"));
            return 0;
        }
        manager.remove(source.getLevel(), id);
        source.sendSuccess(() -> Component.translatable("command.fendavex.cleared_nearest", id.toString().substring(0, 8)), true);
        return 1;
    }

    // Maps a roll in [0, 100) to a tornado tier, weighted towards the weaker tiers
    private static int weightedTier(int roll) {
        // The bands are 8, 45, 28, 12, 6 and 1 wide, so tier 1 comes up 45% of the time and tier 5
        // only 1%. For example, a roll of 60 falls in [53, 81) and gives tier 2.
        if (roll < 8) return 0;
        if (roll < 53) return 1;
        if (roll < 81) return 2;
        if (roll < 93) return 3;
        if (roll < 99) return 4;
        return 5;
    }
}
