// Stand-in for FTB Teams' Team (dev.ftb.mods.ftbteams.api): a personal team or a party, with owner, members and properties.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;
import java.util.Set;
import java.util.UUID;

public interface Team {
    UUID getId();

    String getShortName();

    UUID getOwner();

    Set<UUID> getMembers();

    default boolean isPartyTeam() {
        return false;
    }

    /** Teams here are the server's; the client keeps no copies. */
    default boolean isClientTeam() {
        return false;
    }

    boolean isValid();

    TeamPropertyCollection getProperties();

    <T> T getProperty(TeamProperty<T> property);

    <T> void setProperty(TeamProperty<T> property, T value);

    void markDirty();
}
