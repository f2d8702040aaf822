// Stand-in for the metadata the Fabric loader reads from a mod's fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.Version;

/**
 * Reads each value from the given fabric.mod.json object on every call, without the checks the
 * Fabric loader makes when loading a mod.
 */
public final class ModMetadata {
    private final JsonObject json;

    public ModMetadata(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return this.json.get("id").getAsString();
    }

    public Version getVersion() {
        // A missing version becomes 0.0.0 here, while the Fabric loader refuses a fabric.mod.json
        // without one.
        return new Version(string("version", "0.0.0"));
    }

    public String getName() {
        return string("name", getId());
    }

    public String getDescription() {
        return string("description", "");
    }

    public Collection<Person> getAuthors() {
        // Only names are kept; the Fabric loader also keeps each person's contact details.
        return strings("authors").stream().map(Person::new).toList();
    }

    public Collection<String> getLicense() {
        return strings("license");
    }

    public ContactInformation getContact() {
        Map<String, String> contact = new LinkedHashMap<>();
        if (this.json.has("contact") && this.json.get("contact").isJsonObject()) {
            this.json.getAsJsonObject("contact").entrySet().forEach(entry -> contact.put(entry.getKey(), entry.getValue().getAsString()));
        }
        return new ContactInformation(contact);
    }

    public Collection<ModDependency> getDependencies() {
        List<ModDependency> dependencies = new ArrayList<>();
        for (ModDependency.Kind kind : ModDependency.Kind.values()) {
            JsonElement entries = this.json.get(kind.name().toLowerCase(Locale.ROOT));
            if (entries != null && entries.isJsonObject()) {
                entries.getAsJsonObject().keySet().forEach(id -> dependencies.add(new ModDependency(kind, id)));
            }
        }
        return dependencies;
    }

    /** The icon path; an icon object of sizes gives the smallest size at least this large, else the largest. */
    public Optional<String> getIconPath(int size) {
        JsonElement icon = this.json.get("icon");
        if (icon == null || icon.isJsonPrimitive()) {
            return Optional.ofNullable(icon).map(JsonElement::getAsString);
        }
        String best = null;
        int bestSize = 0;
        for (Map.Entry<String, JsonElement> entry : icon.getAsJsonObject().entrySet()) {
            int entrySize = Integer.parseInt(entry.getKey());
            if (best == null || (bestSize < size ? entrySize > bestSize : entrySize >= size && entrySize < bestSize)) {
                best = entry.getValue().getAsString();
                bestSize = entrySize;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Stand-in only: the class names of one entrypoint. */
    public List<String> entrypoints(String key) {
        JsonObject entrypoints = this.json.getAsJsonObject("entrypoints");
        return entrypoints == null ? List.of() : strings(entrypoints.get(key));
    }

    private List<String> strings(String key) {
        return strings(this.json.get(key));
    }

    private static List<String> strings(JsonElement element) {
        if (element == null) {
            return List.of();
        }
        List<JsonElement> values = element.isJsonArray() ? element.getAsJsonArray().asList() : List.of(element);
        return values.stream().map(value -> value.isJsonObject()
            ? value.getAsJsonObject().get(value.getAsJsonObject().has("name") ? "name" : "value").getAsString()
            : value.getAsString()).toList();
    }

    private String string(String key, String fallback) {
        JsonElement value = this.json.get(key);
        return value == null || !value.isJsonPrimitive() ? fallback : value.getAsString();
    }
}
