// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world;

/** Only the freeze: a frozen server does not advance its levels. */
public class TickRateManager {
    private boolean frozen;

    public boolean runsNormally() {
        return !frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }
}
