// Stand-in for the Nations mod's events (com.rennelia.api): listeners called when a nation is created or disbanded.
package com.rennelia.api;

import com.rennelia.nation.Nation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class NationEvents {
    public static final List<Consumer<Nation>> NATION_CREATED = new CopyOnWriteArrayList<>();
    public static final List<Consumer<Nation>> NATION_DISBANDED = new CopyOnWriteArrayList<>();

    private NationEvents() {
    }
}
