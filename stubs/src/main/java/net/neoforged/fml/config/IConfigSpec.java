// Stand-in for FML's IConfigSpec: a config specification that can be loaded from its TOML file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Loads the values from the file, or resets them to their defaults when the file is absent. */
    void load(Path tomlFile);
}
