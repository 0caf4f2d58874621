// Stand-in for FML's ModConfig: one registered config (type, spec, owner, file name); the host loads it.
package net.neoforged.fml.config;

import java.nio.file.Path;

public final class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public String getFileName() { return fileName; }

    /** Loads the spec from {@code dir/fileName} (defaults when the file does not exist). */
    public void load(Path dir) { spec.load(dir.resolve(fileName)); }
}
