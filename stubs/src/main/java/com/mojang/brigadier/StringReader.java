// Stand-in for the Minecraft/NeoForge host API, written for this project.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads a command line word by word (words are separated by spaces). */
public class StringReader {
    private final String[] words;
    private int cursor;

    public StringReader(String line) {
        String trimmed = line.trim();
        words = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    public boolean canRead() {
        return cursor < words.length;
    }

    public String peek() {
        return canRead() ? words[cursor] : "";
    }

    public String readWord() throws CommandSyntaxException {
        if (!canRead()) {
            throw new CommandSyntaxException("Expected argument");
        }
        return words[cursor++];
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }
}
