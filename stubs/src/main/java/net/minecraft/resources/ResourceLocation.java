// Stand-in for ResourceLocation (Minecraft): a namespaced id "namespace:path" with the game's validity rules.
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

/**
 * Builds namespaced ids from "namespace:path" text, checking each character and using "minecraft"
 * when the namespace is left out.
 */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // Invalid text throws IllegalArgumentException in this stub, unlike the game, which throws
        // ResourceLocationException, a plain RuntimeException.
        if (!isValidNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!isValidPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** Parses "ns:path" (or "path", namespace minecraft); throws IllegalArgumentException when invalid. */
    public static ResourceLocation parse(String text) {
        return bySeparator(text, NAMESPACE_SEPARATOR);
    }

    public static ResourceLocation bySeparator(String text, char separator) {
        int i = text.indexOf(separator);
        if (i < 0) return fromNamespaceAndPath(DEFAULT_NAMESPACE, text);
        String path = text.substring(i + 1);
        return fromNamespaceAndPath(i == 0 ? DEFAULT_NAMESPACE : text.substring(0, i), path);
    }

    /** Like parse, but null instead of an exception. */
    @Nullable
    public static ResourceLocation tryParse(String text) {
        if (text == null) return null;
        int i = text.indexOf(NAMESPACE_SEPARATOR);
        String ns = i <= 0 ? DEFAULT_NAMESPACE : text.substring(0, i);
        String path = i < 0 ? text : text.substring(i + 1);
        return isValidNamespace(ns) && isValidPath(path) ? new ResourceLocation(ns, path) : null;
    }

    public static boolean isValidNamespace(String ns) {
        if (ns == null) return false;
        for (int i = 0; i < ns.length(); i++) if (!validNamespaceChar(ns.charAt(i))) return false;
        return true;
    }

    public static boolean isValidPath(String path) {
        if (path == null) return false;
        for (int i = 0; i < path.length(); i++) if (!validPathChar(path.charAt(i))) return false;
        return true;
    }

    public static boolean validNamespaceChar(char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.';
    }

    public static boolean validPathChar(char c) {
        return validNamespaceChar(c) || c == '/';
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    /** "prefix.namespace.path" with '/' turned into '.', e.g. item.minecraft.paper. */
    public String toLanguageKey(String prefix) {
        return prefix + "." + namespace + "." + path.replace('/', '.');
    }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
