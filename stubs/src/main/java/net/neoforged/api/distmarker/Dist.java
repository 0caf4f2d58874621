// Stand-in for NeoForge's Dist (distmarker): the physical side a piece of code belongs to.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

}
