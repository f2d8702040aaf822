/*
 * Holds every option value in one JSON tree read from and written to mcm.json in the Fabric config
 * directory, nested as mod id, then category id, then option id. Public methods are synchronized
 * on the single instance and load the file on first use. Options convert their own values to and
 * from JSON; set stores the JSON and then pushes the value back to the option. Changes reach disk
 * only when save is called.
 */
package org.nordatec.mcm.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.nordatec.mcm.api.McmRegistry;

public final class McmConfigStore {
	public static final McmConfigStore INSTANCE = new McmConfigStore();

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("mcm.json");

	private JsonObject root = new JsonObject();
	private boolean loaded;

	private McmConfigStore() {
	}

	/**
	 * Runs at most once. A missing file leaves the empty tree, and a read or parse error resets
	 * it. Valid JSON that is not an object is ignored. Loaded is set even after an error, so a
	 * later save overwrites the file with the current tree.
	 */
	public synchronized void load() {
		if (this.loaded) {
			return;
		}

		if (Files.exists(CONFIG_PATH)) {
			try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
				JsonElement element = JsonParser.parseReader(reader);
				if (element.isJsonObject()) {
					this.root = element.getAsJsonObject();
				}
			} catch (IOException | JsonParseException ignored) {
				this.root = new JsonObject();
			}
		}

		this.loaded = true;
	}

	/**
	 * Writes the whole tree pretty-printed and replaces the file. I/O errors are swallowed, so
	 * callers get no sign of failure.
	 */
	public synchronized void save() {
		ensureLoaded();

		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
				GSON.toJson(this.root, writer);
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * When the mod, category or option entry is missing, findValue returns null and fromJson
	 * receives that null.
	 */
	public synchronized <T> T get(McmRegistry.OptionDefinition<T> option) {
		ensureLoaded();
		return option.fromJson(findValue(option));
	}

	public synchronized <T> void set(McmRegistry.OptionDefinition<T> option, T value) {
		ensureLoaded();
		getOrCreateSection(option).add(option.optionId(), option.toJson(value));
		// The option gets the value read back through get, parsed from its JSON form, not the
		// object passed in.
		option.applyValue(get(option));
	}

	public synchronized void applyRegisteredValues() {
		ensureLoaded();
		for (McmRegistry.ModDefinition mod : McmRegistry.getMods()) {
			for (McmRegistry.CategoryDefinition category : mod.categories()) {
				for (McmRegistry.OptionDefinition<?> option : category.options()) {
					applyOption(option);
				}
			}
		}
	}

	/**
	 * Binds the wildcard type to T so that get's result fits applyValue's parameter.
	 */
	private <T> void applyOption(McmRegistry.OptionDefinition<T> option) {
		option.applyValue(get(option));
	}

	private void ensureLoaded() {
		if (!this.loaded) {
			load();
		}
	}

	private JsonElement findValue(McmRegistry.OptionDefinition<?> option) {
		// A non-object value under the mod or category id counts as absent, as in getOrCreateSection.
		JsonObject modObject = this.root.get(option.category().mod().modId()) instanceof JsonObject object ? object : null;
		if (modObject == null) {
			return null;
		}

		JsonObject categoryObject = modObject.get(option.category().categoryId()) instanceof JsonObject object ? object : null;
		if (categoryObject == null) {
			return null;
		}

		return categoryObject.get(option.optionId());
	}

	/**
	 * A non-object value at mod or category level is replaced by a new object. For example,
	 * "mymod": 5 becomes "mymod": {} before the option is added. Re-adding an existing object
	 * leaves it unchanged.
	 */
	private JsonObject getOrCreateSection(McmRegistry.OptionDefinition<?> option) {
		JsonObject modObject = this.root.has(option.category().mod().modId()) && this.root.get(option.category().mod().modId()).isJsonObject()
			? this.root.getAsJsonObject(option.category().mod().modId())
			: new JsonObject();
		this.root.add(option.category().mod().modId(), modObject);

		JsonObject categoryObject = modObject.has(option.category().categoryId()) && modObject.get(option.category().categoryId()).isJsonObject()
			? modObject.getAsJsonObject(option.category().categoryId())
			: new JsonObject();
		modObject.add(option.category().categoryId(), categoryObject);
		return categoryObject;
	}
}
