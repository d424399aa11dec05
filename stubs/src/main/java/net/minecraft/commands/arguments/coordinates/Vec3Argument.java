// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three words, each an absolute number or `~` / `~n` relative to the source position. */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public record Coordinates(double[] values, boolean[] relative) {
        Vec3 resolve(Vec3 origin) {
            return new Vec3(axis(0, origin.x), axis(1, origin.y), axis(2, origin.z));
        }

        private double axis(int i, double origin) {
            return relative[i] ? origin + values[i] : values[i];
        }
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().getPosition());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (!reader.canRead()) {
                throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
            }
            String word = reader.readWord();
            // Here whole absolute x and z are not shifted by 0.5, and local ^ coordinates fail as
            // invalid, unlike the game's vec3().
            relative[i] = word.startsWith("~");
            String number = relative[i] ? word.substring(1) : word;
            try {
                values[i] = number.isEmpty() && relative[i] ? 0 : Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Invalid coordinate '" + word + "'");
            }
        }
        return new Coordinates(values, relative);
    }
}
