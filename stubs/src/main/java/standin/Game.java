// Stand-in host driver, written for this project: the start, which loads the mod and reads console verbs.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

public final class Game {
    /**
     * Passed to Server.start on every launch, where Minecraft picks a random seed when none is
     * given.
     */
    private static final long SEED = 20240613L;

    private Game() {
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!execute(line) || Client.stopped()) break;
        }
        quit();
    }

    /** Starts the server and the client in the game directory, loads the mod and lets the player join. */
    public static void start(Path gameDir) throws Exception {
        Host.gameDir = gameDir.toAbsolutePath();
        Host.client = true;
        Files.createDirectories(Host.gameDir);
        ModLoader.load();
        Server.start(SEED);
        Client.start();
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(Server.player())));
        Console.print("Game started in " + Host.gameDir + (Client.hasDisplay() ? "" : " (no display: no frames)"));
    }

    /** Runs one console line; false once the game should stop. */
    public static boolean execute(String line) {
        String typed = line.stripLeading();
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            if (line.startsWith("/")) {
                CommandRunner.run(Server.player(), line.substring(1));
                return true;
            }
            String[] a = line.split("\\s+");
            ServerPlayer player = Server.player();
            switch (a[0]) {
                case "tick" -> {
                    for (int i = 0, n = Integer.parseInt(a[1]); i < n; i++) tick();
                }
                case "run" -> run(Double.parseDouble(a[1]));
                case "shot" -> {
                    Path file = Client.screenshot(a[1]);
                    if (file != null) Console.print("Saved " + Host.gameDir.relativize(file));
                }
                case "tp" -> {
                    player.moveTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                    if (a.length > 5) { // the client's player owns its look and hands it to the server's
                        Minecraft.getInstance().player.setYRot(Float.parseFloat(a[4]));
                        Minecraft.getInstance().player.setXRot(Float.parseFloat(a[5]));
                    }
                }
                case "dimension" -> Server.changeDimension(a[1].equals("nether") ? Level.NETHER : Level.OVERWORLD);
                case "sneak" -> player.setShiftKeyDown(on(a[1]));
                case "gamemode" -> player.setGameMode(a[1]);
                case "freeze" -> Server.server().tickRateManager().setFrozen(on(a[1]));
                case "graphics" -> Client.setGraphics(GraphicsStatus.valueOf(a[1].toUpperCase()));
                case "reload" -> Client.reload();
                case "place" -> World.place(player.serverLevel(), pos(a, 2), World.block(a[1]).defaultBlockState());
                case "break" -> World.breakBlock(player.serverLevel(), pos(a, 1));
                case "block" -> Console.print(World.describe(player.serverLevel(), pos(a, 1)));
                case "use" -> {
                    if (a.length > 1) {
                        World.useOn(player, pos(a, 1));
                    } else if (player.getMainHandItem().getItem() != null) {
                        ItemStack held = player.getMainHandItem();
                        held.getItem().use(Minecraft.getInstance().level, Minecraft.getInstance().player, InteractionHand.MAIN_HAND);
                        held.getItem().use(player.serverLevel(), player, InteractionHand.MAIN_HAND);
                    }
                }
                case "hold" -> {
                    Object item = GameRegistry.get(Registries.ITEM, ResourceLocation.parse(a[1]));
                    if (!(item instanceof Item held)) throw new IllegalArgumentException("unknown item " + a[1]);
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
                }
                case "click" -> Client.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                case "close" -> Client.closeScreen();
                case "configscreen" -> Minecraft.getInstance().setScreen(
                    ModLoader.extension(IConfigScreenFactory.class).createScreen(ModLoader.container("fendavex"), null));
                case "suggest" -> CommandRunner.complete(player, typed.split("\\s+", 2)[1]).forEach(Console::print);
                case "tab" -> ModLoader.tabContents(ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.parse(a[1])))
                    .forEach(stack -> Console.print(String.valueOf(GameRegistry.idOf(Registries.ITEM, stack.getItem()))));
                case "summon" -> World.summon(player.serverLevel(), a[1], Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                    Double.parseDouble(a[4]), a.length > 5 ? a[5] : null);
                case "entities" -> World.describeEntities(player.serverLevel()).forEach(Console::print);
                case "sounds" -> Client.describeSounds().forEach(Console::print);
                case "particles" -> Console.print("particles " + Client.particleCount());
                case "config" -> {
                    if (!ModLoader.setConfig(a[1], a[2])) throw new IllegalArgumentException("bad config " + a[1] + " = " + a[2]);
                }
                case "gamerule" -> player.serverLevel().getGameRules().set(a[1], a[2]);
                case "op" -> Server.opLevel = Integer.parseInt(a[1]);
                case "save" -> {
                    Server.save();
                    Console.print("Saved the game");
                }
                case "quit" -> {
                    return false;
                }
                default -> Console.print("[error] Unknown verb: " + a[0]);
            }
        } catch (RuntimeException e) {
            Console.print("[error] " + line + ": " + e);
        }
        return true;
    }

    /** Logs out, saves and leaves. */
    public static void quit() {
        Client.logout();
        Server.save();
        Client.shutdown();
        Console.print("Bye");
        System.exit(0);
    }

    private static void tick() {
        Server.tick();
        Client.tick();
    }

    private static void run(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        long next = System.nanoTime();
        while (System.nanoTime() < end && !Client.stopped()) {
            if (System.nanoTime() >= next) {
                tick();
                next += 50_000_000L;
            } else if (Client.hasDisplay()) {
                Client.frame();
            } else {
                try {
                    Thread.sleep(Math.max(1, (next - System.nanoTime()) / 1_000_000));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static boolean on(String word) {
        return word.equals("on") || word.equals("true");
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }
}
