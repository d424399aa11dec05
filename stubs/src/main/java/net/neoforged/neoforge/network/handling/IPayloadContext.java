// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
