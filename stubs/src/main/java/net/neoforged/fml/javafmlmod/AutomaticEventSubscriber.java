// Stand-in for FML's subscriber scan: registers an @EventBusSubscriber class's static listeners, routed by event type.
package net.neoforged.fml.javafmlmod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.function.Consumer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {}

    /** Registers the class when its annotation names this dist (and, if given, this mod id); returns whether it did. */
    public static boolean inject(Class<?> subscriber, String modId, IEventBus modBus, Dist dist) {
        EventBusSubscriber ann = subscriber.getAnnotation(EventBusSubscriber.class);
        if (ann == null || !Arrays.asList(ann.value()).contains(dist)) return false;
        if (!ann.modid().isEmpty() && modId != null && !ann.modid().equals(modId)) return false;
        for (Method m : subscriber.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method in @EventBusSubscriber: " + m);
            }
            register(m, sub, IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0]) ? modBus : NeoForge.EVENT_BUS);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void register(Method m, SubscribeEvent sub, IEventBus bus) {
        Class<T> type = (Class<T>) m.getParameterTypes()[0];
        m.setAccessible(true);
        Consumer<T> call = event -> {
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) throw re;
                if (cause instanceof Error err) throw err;
                // A checked exception from a listener arrives wrapped in a RuntimeException here;
                // the NeoForge bus calls listeners directly, so they throw it unwrapped.
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        bus.addListener(sub.priority(), sub.receiveCanceled(), type, call);
    }
}
