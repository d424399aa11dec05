// Stand-in for the Minecraft/NeoForge host API, written for this project.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the command tree and parses lines word by word: literal children are tried first, then
 * argument children in order, backtracking on failure. Nodes whose requirement fails are hidden.
 */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Walk walk = new Walk(source) {
            @Override
            boolean atEnd(ArgumentBuilder<S, ?> node, StringReader reader) {
                if (node.getCommand() == null) {
                    fail(reader.getCursor(), UNKNOWN);
                    return false;
                }
                command = node.getCommand();
                context = new CommandContext<>(source, args);
                return true;
            }
        };
        if (!walk.walk(root, new StringReader(input))) {
            throw new CommandSyntaxException(walk.error);
        }
        return walk.command.run(walk.context);
    }

    /** Completions for the last (possibly empty) word of a partly typed line. */
    public List<String> suggest(String partial, S source) {
        int cut = partial.lastIndexOf(' ');
        String last = partial.substring(cut + 1);
        Set<String> out = new LinkedHashSet<>();
        Walk walk = new Walk(source) {
            @Override
            boolean atEnd(ArgumentBuilder<S, ?> node, StringReader reader) {
                SuggestionsBuilder builder = new SuggestionsBuilder(last);
                for (ArgumentBuilder<S, ?> child : visibleChildren(node)) {
                    if (child instanceof LiteralArgumentBuilder<?>) {
                        builder.suggest(child.getName());
                    } else if (child instanceof RequiredArgumentBuilder<?, ?> arg && arg.getSuggestionsProvider() != null) {
                        @SuppressWarnings("unchecked")
                        SuggestionProvider<S> provider = (SuggestionProvider<S>) arg.getSuggestionsProvider();
                        try {
                            out.addAll(provider.getSuggestions(new CommandContext<>(source, args),
                                new SuggestionsBuilder(last)).join().getList());
                        } catch (CommandSyntaxException | RuntimeException e) {
                            // A failing provider contributes nothing.
                        }
                    }
                }
                out.addAll(builder.build().getList());
                return false;
            }
        };
        walk.walk(root, new StringReader(cut < 0 ? "" : partial.substring(0, cut)));
        List<String> list = new ArrayList<>(out);
        list.sort(null);
        return list;
    }

    private abstract class Walk {
        final S source;
        final Map<String, Object> args = new HashMap<>();
        Command<S> command;
        CommandContext<S> context;
        String error = UNKNOWN;
        int errorDepth = -1;

        Walk(S source) {
            this.source = source;
        }

        /** Called when all words are consumed at this node; true stops the walk. */
        abstract boolean atEnd(ArgumentBuilder<S, ?> node, StringReader reader);

        void fail(int depth, String message) {
            if (depth > errorDepth) {
                errorDepth = depth;
                error = message;
            }
        }

        List<ArgumentBuilder<S, ?>> visibleChildren(ArgumentBuilder<S, ?> node) {
            List<ArgumentBuilder<S, ?>> literals = new ArrayList<>();
            List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child.getRequirement().test(source)) {
                    (child instanceof LiteralArgumentBuilder ? literals : arguments).add(child);
                }
            }
            literals.addAll(arguments);
            return literals;
        }

        boolean walk(ArgumentBuilder<S, ?> node, StringReader reader) {
            if (!reader.canRead()) {
                return atEnd(node, reader);
            }
            int start = reader.getCursor();
            // If a literal matches the word but its branch fails, the argument siblings are still
            // tried. Brigadier considers only the matching literal when one matches.
            for (ArgumentBuilder<S, ?> child : visibleChildren(node)) {
                reader.setCursor(start);
                if (child instanceof RequiredArgumentBuilder<?, ?> arg) {
                    try {
                        args.put(arg.getName(), arg.getType().parse(reader));
                    } catch (CommandSyntaxException e) {
                        fail(Math.max(start + 1, reader.getCursor()), e.getMessage());
                        continue;
                    }
                    if (walk(child, reader)) {
                        return true;
                    }
                    args.remove(arg.getName());
                } else if (reader.peek().equals(child.getName())) {
                    reader.setCursor(start + 1);
                    if (walk(child, reader)) {
                        return true;
                    }
                }
            }
            reader.setCursor(start);
            fail(start, UNKNOWN);
            return false;
        }
    }
}
