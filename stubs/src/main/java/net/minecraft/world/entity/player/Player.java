// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private boolean shiftKeyDown;
    private final Abilities abilities = new Abilities();
    /** "survival", "creative" or "spectator". */
    protected String gameMode = "survival";

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public boolean isCreative() {
        return gameMode.equals("creative");
    }

    public boolean isSpectator() {
        return gameMode.equals("spectator");
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Creative and spectator players refuse every damage source here, whereas in Minecraft
        // damage that bypasses invulnerability, such as the void or the kill command, still hurts
        // them.
        return !isCreative() && !isSpectator() && super.hurt(source, amount);
    }

    /** A dead player stays in the level with 0 health. */
    @Override
    protected void die(DamageSource source) {
    }

    /** Creative, spectator and flying players hover. */
    @Override
    protected double getGravity() {
        return isCreative() || isSpectator() || abilities.flying ? 0.0 : super.getGravity();
    }
}
