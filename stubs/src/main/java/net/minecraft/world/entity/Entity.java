// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Position, motion with simple gravity, drag and block collision, tags and removal. */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();
    protected boolean onGround;
    public boolean hurtMarked;
    public float fallDistance;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        // Every type uses 0.85 of its height, so a player's eyes sit 1.53 up rather than the
        // game's 1.62.
        return y + type.getHeight() * 0.85;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    /**
     * Ignored in this stub, whereas the game stores a flag that mutes the entity's sounds.
     */
    public void setSilent(boolean silent) {
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public Set<String> getTags() {
        return tags;
    }

    /** Gravity per tick; 0 for entities that do not fall. */
    protected double getGravity() {
        return 0.04;
    }

    /** One server tick: gravity, movement with collision, then drag. */
    public void tick() {
        tickCount++;
        Vec3 v = deltaMovement.add(0, -getGravity(), 0);
        double nx = x + v.x;
        double ny = y + v.y;
        double nz = z + v.z;
        // Collision here tests single points at the feet and head, not the entity's whole box as
        // the game does, so a wide entity can overlap walls.
        if (solid(nx, y + 0.01, nz)) {
            nx = x;
            nz = z;
            v = new Vec3(0, v.y, 0);
        }
        onGround = false;
        if (v.y <= 0 && solid(nx, ny, nz)) {
            ny = Math.floor(ny) + 1;
            v = new Vec3(v.x, 0, v.z);
            onGround = true;
            fallDistance = 0;
        } else if (v.y > 0 && solid(nx, ny + type.getHeight(), nz)) {
            ny = y;
            v = new Vec3(v.x, 0, v.z);
        } else if (v.y < 0) {
            fallDistance -= (float) v.y;
        }
        setPos(nx, ny, nz);
        double drag = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(v.x * drag, v.y * 0.98, v.z * drag);
        // The game's cut-off is 64 blocks under the level's minimum build height, not a fixed y of
        // -200.
        if (y < -200) discard();
    }

    private boolean solid(double px, double py, double pz) {
        BlockPos pos = BlockPos.containing(px, py, pz);
        return level.hasChunkAt(pos) && !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
