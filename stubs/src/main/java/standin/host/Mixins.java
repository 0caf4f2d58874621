// Stand-in for the Mixin runtime: reads a mod's mixin configs and keeps each @Inject(at = @At("HEAD")) handler for its @Mixin target; stand-in target methods run them.
package standin.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    // "target.class.Name.method" -> the static HEAD handlers, in config order.
    private static final Map<String, List<Method>> HEAD = new LinkedHashMap<>();

    private Mixins() {
    }

    /** Forgets the last mod's handlers, then reads each config (package; mixins, client and server lists) from the mod root. */
    static void load(ClassLoader loader, Path root, List<String> configs) throws IOException {
        HEAD.clear();
        for (String config : configs) {
            JsonObject json;
            try (Reader r = Files.newBufferedReader(root.resolve(config), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(r).getAsJsonObject();
            }
            String pkg = json.get("package").getAsString();
            boolean required = json.has("required") && json.get("required").getAsBoolean();
            for (String list : List.of("mixins", "client", "server")) {
                JsonArray names = json.has(list) ? json.getAsJsonArray(list) : new JsonArray();
                for (JsonElement name : names) {
                    String className = pkg + "." + name.getAsString();
                    Path file = root.resolve(className.replace('.', '/') + ".class");
                    if (Files.isRegularFile(file)) add(loader, className, Files.readAllBytes(file));
                    else if (required) throw new IOException("mixin " + className + " of " + config + " not found");
                    else LoggerFactory.getLogger("mixin").warn("mixin {} of {} not found, skipped", className, config);
                }
            }
        }
    }

    private static void add(ClassLoader loader, String className, byte[] bytes) throws IOException {
        List<String> targets = new ArrayList<>();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (!desc.equals(MIXIN)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String n, Object value) {
                                targets.add(value instanceof Type t ? t.getClassName() : ((String) value).replace('/', '.'));
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        Class<?> mixin;
        try {
            mixin = Class.forName(className, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        for (Method m : mixin.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            if (inject == null || !Modifier.isStatic(m.getModifiers()) || Arrays.stream(inject.at()).map(At::value).noneMatch("HEAD"::equals)) continue;
            m.setAccessible(true);
            for (String target : targets)
                for (String method : inject.method()) HEAD.computeIfAbsent(target + "." + method.replaceAll("\\(.*", ""), k -> new ArrayList<>()).add(m);
        }
    }

    /** Runs the HEAD handlers aimed at target.method with the method's arguments and one CallbackInfo; true when one cancelled (the rest are skipped). */
    public static boolean cancelledAtHead(Class<?> target, String method, Object... args) {
        CallbackInfo callback = new CallbackInfo(method, true);
        Object[] withCallback = Arrays.copyOf(args, args.length + 1);
        withCallback[args.length] = callback;
        for (Method handler : HEAD.getOrDefault(target.getName() + "." + method, List.of())) {
            try {
                handler.invoke(null, withCallback);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            }
            if (callback.isCancelled()) return true;
        }
        return false;
    }
}
