// Stand-in for the Minecraft/NeoForge host API, written for this project.
package com.mojang.serialization;

/** A type token only: the stand-in never serialises blocks through codecs. */
public class MapCodec<A> {
}
