package com.rennelia.passport.client;

import com.rennelia.passport.passport.PassportItem;
import com.rennelia.passport.registry.ModRegistries;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "nationsroleplay", value = Dist.CLIENT)
public final class PassportClientSetup {
    private PassportClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // A fired bolt is drawn as the taser_bolt stack that TaserItem sets on it.
        event.registerEntityRenderer(ModRegistries.TASER_BOLT_ENTITY.get(), ThrownItemRenderer::new);
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Only tint layer 0 takes the cover colour; opaque white leaves other layers as they are.
        event.register((stack, tintIndex) -> tintIndex == 0 ? PassportItem.coverColorArgb(stack) : 0xFFFFFFFF,
                ModRegistries.PASSPORT.get());
    }
}
