// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import standin.Console;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return player.position();
    }

    public ServerLevel getLevel() {
        return player.serverLevel();
    }

    /**
     * Only prints to the console and ignores broadcastToAdmins; the game's version messages the
     * source and, if asked, operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Console.print("[command] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        Console.print("[error] " + message.getString());
    }
}
