// Stand-in for Ember's Teams and Claims team ranks: ordered lowest to highest, so "a rank or above" compares ordinals.
package dev.tysontheember.embersclaims.team;

public enum Rank {
    MEMBER, OFFICER, LEADER;

    public boolean atLeast(Rank other) {
        return ordinal() >= other.ordinal();
    }
}
