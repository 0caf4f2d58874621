// Stand-in for FTB Teams' AbstractTeam (dev.ftb.mods.ftbteams.data): what personal teams and parties share (id, owner, members, properties).
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractTeam implements Team {
    protected final TeamManager manager;
    private final UUID id;
    protected UUID owner;
    protected final Set<UUID> members = new LinkedHashSet<>();
    private final TeamPropertyCollection properties = new TeamPropertyCollection();

    protected AbstractTeam(TeamManager manager, UUID id, UUID owner) {
        this.manager = manager;
        this.id = id;
        this.owner = owner;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getShortName() {
        return getProperty(TeamProperties.DISPLAY_NAME);
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    @Override
    public Set<UUID> getMembers() {
        return Collections.unmodifiableSet(members);
    }

    public void addMember(UUID member) {
        members.add(member);
    }

    /** Valid while the manager still holds the team. */
    @Override
    public boolean isValid() {
        return manager.getTeamByID(id).orElse(null) == this;
    }

    @Override
    public TeamPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public <T> T getProperty(TeamProperty<T> property) {
        return properties.get(property);
    }

    @Override
    public <T> void setProperty(TeamProperty<T> property, T value) {
        properties.set(property, value);
    }

    @Override
    public void markDirty() {
        manager.setDirty();
    }
}
