// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.server.level;

import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import standin.Console;

public class ServerPlayer extends Player {
    private static final Set<String> GAME_MODES = Set.of("survival", "creative", "spectator");

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setGameMode(String mode) {
        if (!GAME_MODES.contains(mode)) throw new IllegalArgumentException("unknown game mode " + mode);
        gameMode = mode;
        // Flying is switched off in every mode here, while Minecraft keeps spectators flying.
        getAbilities().flying = false;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Console.print((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
