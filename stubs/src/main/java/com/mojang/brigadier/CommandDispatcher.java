// Stand-in for brigadier's CommandDispatcher (com.mojang:brigadier): holds the command tree, parses input against it and runs the match.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike brigadier's dispatcher, this stub has no redirects, forks, result consumers or completion
 * suggestions, and execute runs only the single command found at the end of the parse.
 */
public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command";
    public static final String INCORRECT_ARGUMENT = "Incorrect argument for command";
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Runs {@code input} (no leading slash). Words are separated by single spaces; a literal must match exactly
     * (case-sensitive) and wins over arguments; nodes whose requirement fails are invisible.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, input, 0, source, new LinkedHashMap<>());
        if (parse.error != null) throw parse.error;
        if (parse.node.getCommand() == null)
            throw new CommandSyntaxException(new LiteralMessage(UNKNOWN_COMMAND), input, input.length());
        return parse.node.getCommand().run(new CommandContext<>(source, input, parse.arguments));
    }

    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    private Parse<S> parse(CommandNode<S> node, String input, int cursor, S source, Map<String, Object> arguments) {
        if (cursor >= input.length() && node != root) return new Parse<>(node, arguments, null);
        int start = cursor;
        if (node != root) {
            if (input.charAt(cursor) != ' ')
                return fail("Expected whitespace to end one argument, but found trailing data", input, cursor);
            start++;
        }
        int wordEnd = input.indexOf(' ', start);
        String word = input.substring(start, wordEnd < 0 ? input.length() : wordEnd);

        List<CommandNode<S>> candidates = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        // Here a literal whose requirement fails lets the argument children try the word.
        // Brigadier instead offers only the matching literal, so its argument siblings never get
        // that word.
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
            candidates.add(literal);
        } else {
            for (CommandNode<S> child : node.getChildren())
                if (child instanceof ArgumentCommandNode<S, ?> && child.canUse(source)) candidates.add(child);
        }

        Parse<S> fallback = null;
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : candidates) {
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            int end;
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                StringReader reader = new StringReader(input);
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ')
                        throw reader.error("Expected whitespace to end one argument, but found trailing data");
                    args.put(argument.getName(), value);
                } catch (CommandSyntaxException e) {
                    if (firstError == null) firstError = e;
                    continue;
                }
                end = reader.getCursor();
            } else {
                end = start + word.length();
            }
            Parse<S> result = parse(child, input, end, source, args);
            if (result.error == null) {
                // The first candidate in registration order whose parse ends on a node with a
                // command wins. Brigadier instead ranks all parses, preferring those that use up
                // the input without errors.
                if (result.node.getCommand() != null) return result;
                if (fallback == null) fallback = result;
            } else if (firstError == null) {
                firstError = result.error;
            }
        }
        if (fallback != null) return fallback;
        if (firstError != null) return new Parse<>(node, arguments, firstError);
        return fail(node == root ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT, input, start + word.length());
    }

    private Parse<S> fail(String message, String input, int cursor) {
        return new Parse<>(root, Map.of(), new CommandSyntaxException(new LiteralMessage(message), input, cursor));
    }

    private void collectUsage(CommandNode<S> node, S source, List<String> out, String prefix, boolean restricted) {
        if (restricted && !node.canUse(source)) return;
        if (node != root && node.getCommand() != null) out.add(prefix);
        for (CommandNode<S> child : node.getChildren())
            collectUsage(child, source, out, prefix.isEmpty() ? child.getUsageText() : prefix + " " + child.getUsageText(), restricted);
    }
}
