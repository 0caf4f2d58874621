// Stand-in for FTB Teams' TeamProperty (dev.ftb.mods.ftbteams.api.property): a named team property with its default value.
package dev.ftb.mods.ftbteams.api.property;

import java.util.function.Supplier;

public final class TeamProperty<T> {
    private final String id;
    private final Supplier<T> defaultValue;

    public TeamProperty(String id, Supplier<T> defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue.get();
    }

    @Override
    public String toString() {
        return id;
    }
}
