// Stand-in for FTB Teams' TeamPropertyCollection (dev.ftb.mods.ftbteams.api.property): a team's property values.
package dev.ftb.mods.ftbteams.api.property;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TeamPropertyCollection {
    private final Map<TeamProperty<?>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(TeamProperty<T> property) {
        return values.containsKey(property) ? (T) values.get(property) : property.getDefaultValue();
    }

    public <T> void set(TeamProperty<T> property, T value) {
        values.put(property, value);
    }

    public TeamPropertyCollection copy() {
        TeamPropertyCollection copy = new TeamPropertyCollection();
        copy.values.putAll(values);
        return copy;
    }
}
