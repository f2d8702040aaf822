// Stand-in for the Fabric loader: finds each mod by the fabric.mod.json of its classpath entry, adds the game,
// Java and the loader themselves, and keeps the game folder named by -Dstub.gameDir (default "run").
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Path gameDir = Path.of(System.getProperty("stub.gameDir", "run")).toAbsolutePath().normalize();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        addBuiltin("minecraft", "Minecraft", "1.21.10");
        addBuiltin("java", "Java", System.getProperty("java.specification.version"));
        addBuiltin("fabricloader", "Fabric Loader", "0.17.3");
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    register(new ModContainer(JsonParser.parseReader(reader).getAsJsonObject(), rootOf(url)));
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read the mods on the classpath", exception);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return this.gameDir;
    }

    public Path getConfigDir() {
        return this.gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.mods.get(id));
    }

    public boolean isModLoaded(String id) {
        return this.mods.containsKey(id);
    }

    /** A live view: removing a mod from it unloads the mod in this stand-in. */
    public Collection<ModContainer> getAllMods() {
        return this.mods.values();
    }

    /** Stand-in only: adds a mod, or replaces the one with the same id. */
    public void register(ModContainer mod) {
        this.mods.put(mod.getMetadata().getId(), mod);
    }

    /** Creates one instance of each class that the loaded mods name for this entrypoint, in load order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : List.copyOf(this.mods.values())) {
            for (String className : mod.getMetadata().entrypoints(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, exception);
                }
            }
        }
        return entrypoints;
    }

    private void addBuiltin(String id, String name, String version) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("version", version);
        register(new ModContainer(json, null));
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                String jar = url.toString().substring("jar:".length(), url.toString().indexOf("!/"));
                return FileSystems.newFileSystem(Path.of(new java.net.URI(jar))).getPath("/");
            }
            return Path.of(url.toURI()).getParent();
        } catch (java.net.URISyntaxException exception) {
            throw new IOException(exception);
        }
    }
}
