// Stand-in for a mod loaded by the Fabric loader: its metadata and the classpath entry it came from.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class ModContainer {
    private final ModMetadata metadata;
    private final Path root;

    /** Stand-in only: a mod from its fabric.mod.json; root is null for the mods the loader provides itself. */
    public ModContainer(JsonObject json, Path root) {
        this.metadata = new ModMetadata(json);
        this.root = root;
    }

    public ModMetadata getMetadata() {
        return this.metadata;
    }

    /** A file of the mod's own classpath entry, if it is there. */
    public Optional<Path> findPath(String file) {
        if (this.root == null) {
            return Optional.empty();
        }
        Path path = this.root.resolve(file.startsWith("/") ? file.substring(1) : file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
