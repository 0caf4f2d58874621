// Stand-in for DimensionDataStorage (Minecraft): one SavedData instance per name, read from and written to <dir>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) { this(dataFolder, HolderLookup.Provider.BUILTIN); }

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    /** The data of this name: the cached instance, else the file read through the factory, else a fresh one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        // Unlike the game, a missing file is not cached and is looked for again on the next call,
        // and a read failure throws instead of being logged.
        if (cached == null && !cache.containsKey(name)) {
            CompoundTag file = read(name);
            if (file != null) {
                cached = factory.deserializer().apply(file.getCompound("data"), registries);
                cache.put(name, cached);
            }
        }
        return (T) cached;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    @Nullable
    private CompoundTag read(String name) {
        Path file = getDataFile(name);
        if (!Files.isRegularFile(file)) return null;
        try {
            return NbtIo.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    public Path getDataFile(String name) { return dataFolder.resolve(name + ".dat"); }

    /** Writes every dirty entry and clears its flag. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (data == null || !data.isDirty()) continue;
            try {
                Files.createDirectories(dataFolder);
                NbtIo.write(data.save(registries), getDataFile(e.getKey()));
            } catch (IOException ex) {
                // The game logs this and goes on; here the loop stops with this entry and later
                // ones still dirty.
                throw new UncheckedIOException("Could not save data " + e.getKey(), ex);
            }
            data.setDirty(false);
        }
    }
}
