// Stand-in host driver, written for this project: the integrated server with its two levels and the player.
package standin;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class Server {
    public static int opLevel = 2;
    public static ClientSink clientSink;
    private static MinecraftServer server;
    private static ServerLevel overworld;
    private static ServerLevel nether;
    private static ServerPlayer player;

    private Server() {
    }

    /** Creates both levels (reading back any save under Host.gameDir) and the player at (0.5, 64, 0.5). */
    public static void start(long seed) {
        Blocks.AIR.defaultBlockState();
        server = new MinecraftServer();
        Path world = Host.gameDir.resolve("world");
        overworld = new ServerLevel(server, Level.OVERWORLD, seed, world.resolve("overworld"));
        nether = new ServerLevel(server, Level.NETHER, seed, world.resolve("the_nether"));
        overworld.load();
        nether.load();
        player = new ServerPlayer(overworld);
        player.moveTo(0.5, 64, 0.5);
        overworld.addFreshEntity(player);
    }

    public static ServerLevel level(ResourceKey<Level> dimension) {
        return dimension == Level.NETHER ? nether : dimension == Level.OVERWORLD ? overworld : null;
    }

    public static ServerPlayer player() {
        return player;
    }

    public static MinecraftServer server() {
        return server;
    }

    /** One server tick: each level advances unless frozen, then LevelTickEvent.Post is posted for it. */
    public static void tick() {
        for (ServerLevel level : List.of(overworld, nether)) {
            if (server.tickRateManager().runsNormally()) level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }

    public static void save() {
        overworld.save();
        nether.save();
    }

    /** Moves the player to the same x and z in the other dimension, on top of the ground there. */
    public static void changeDimension(ResourceKey<Level> dimension) {
        ServerLevel target = level(dimension);
        ServerLevel from = player.serverLevel();
        if (target == null || target == from) return;
        from.removeEntity(player);
        target.addDuringTeleport(player);
        player.moveTo(player.getX(), target.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(player.getX()),
            (int) Math.floor(player.getZ())), player.getZ());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }
}
