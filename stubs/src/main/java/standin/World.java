// Stand-in host driver, written for this project: block and entity helpers behind the console verbs.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class World {
    private World() {
    }

    public static void place(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }

    public static void breakBlock(ServerLevel level, BlockPos pos) {
        level.destroyBlock(pos, false);
    }

    /** e.g. "fendavex:tornado_detector[powered=true,warning=2] signal=15 comparator=10" plus " data={...}" for a block entity. */
    public static String describe(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        int signal = 0;
        for (Direction direction : Direction.values()) signal = Math.max(signal, state.getSignal(level, pos, direction));
        int comparator = state.hasAnalogOutputSignal() ? state.getAnalogOutputSignal(level, pos) : 0;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return state + " signal=" + signal + " comparator=" + comparator
            + (blockEntity == null ? "" : " data=" + blockEntity.saveWithoutMetadata(HolderLookup.Provider.EMPTY));
    }

    /** A right-click with an empty hand on the block. */
    public static InteractionResult useOn(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        return level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos, false));
    }

    /** Types: pig, item, falling_block (of sand), lightning_bolt. Returns null if a listener refused it. */
    public static Entity summon(ServerLevel level, String type, double x, double y, double z, String tagOrNull) {
        // Unlike the game's summon command, only these four types can be created, and nothing but
        // the position and one tag is set.
        Entity entity = switch (ResourceLocation.parse(type).getPath()) {
            case "pig" -> EntityType.PIG.create(level);
            case "item" -> EntityType.ITEM.create(level);
            case "falling_block" -> EntityType.FALLING_BLOCK.create(level);
            case "lightning_bolt" -> EntityType.LIGHTNING_BOLT.create(level);
            default -> throw new IllegalArgumentException("unknown entity type " + type);
        };
        entity.moveTo(x, y, z);
        if (tagOrNull != null) entity.addTag(tagOrNull);
        return level.addFreshEntity(entity) ? entity : null;
    }

    /** One line per entity: type, id prefix, position, velocity, health and tags. */
    public static List<String> describeEntities(ServerLevel level) {
        List<String> lines = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            Vec3 v = entity.getDeltaMovement();
            StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "%s %s pos=%.2f,%.2f,%.2f vel=%.3f,%.3f,%.3f",
                entity.getType(), entity.getUUID().toString().substring(0, 8), entity.getX(), entity.getY(), entity.getZ(), v.x, v.y, v.z));
            if (entity instanceof LivingEntity living) line.append(String.format(Locale.ROOT, " health=%.1f", living.getHealth()));
            if (entity instanceof Mob mob) line.append(" navStops=").append(mob.getNavigation().stops());
            if (entity instanceof FallingBlockEntity falling) line.append(" block=").append(falling.getBlockState());
            if (!entity.getTags().isEmpty()) line.append(" tags=").append(entity.getTags());
            lines.add(line.toString());
        }
        return lines;
    }

    /** The registered block with this id ("minecraft:" when no namespace is given). */
    public static Block block(String id) {
        // An unknown id throws here, whereas the game's block registry falls back to air for an id
        // it does not hold.
        if (GameRegistry.get(Registries.BLOCK, ResourceLocation.parse(id)) instanceof Block block) return block;
        throw new IllegalArgumentException("unknown block " + id);
    }
}
