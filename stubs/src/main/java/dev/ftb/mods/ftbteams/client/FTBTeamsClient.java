// Stand-in for FTB Teams' client entry (dev.ftb.mods.ftbteams.client): the id of the Teams sidebar button's open-GUI action.
package dev.ftb.mods.ftbteams.client;

import net.minecraft.resources.ResourceLocation;

public final class FTBTeamsClient {
    public static final ResourceLocation OPEN_GUI_ID = ResourceLocation.fromNamespaceAndPath("ftbteams", "open_gui");

    private FTBTeamsClient() {
    }
}
