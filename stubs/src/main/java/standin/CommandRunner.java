// Stand-in host driver, written for this project: runs and completes console commands as the player.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class CommandRunner {
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    private CommandRunner() {
    }

    public static CommandDispatcher<CommandSourceStack> dispatcher() {
        return DISPATCHER;
    }

    /** Runs a command line (without the leading '/'); failures print "[error] ..." and return 0. */
    public static int run(ServerPlayer player, String line) {
        try {
            // Unlike Minecraft, which takes the permission level from the player's op entry, every
            // command runs at the shared Server.opLevel.
            return DISPATCHER.execute(strip(line), new CommandSourceStack(player, Server.opLevel));
        } catch (CommandSyntaxException e) {
            Console.print("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            Console.print("[error] An unexpected error occurred trying to execute that command: " + e);
        }
        return 0;
    }

    public static List<String> complete(ServerPlayer player, String partialLine) {
        return DISPATCHER.suggest(strip(partialLine), new CommandSourceStack(player, Server.opLevel));
    }

    private static String strip(String line) {
        return line.startsWith("/") ? line.substring(1) : line;
    }
}
