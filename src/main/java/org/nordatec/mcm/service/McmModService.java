package org.nordatec.mcm.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.Person;

import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.api.McmRegistry;
import org.nordatec.mcm.config.McmConfigStore;

/**
 * Finds the loaded mods with their links and config files, offers their quick settings, and reads
 * and writes their config files for the menu, the mod screen, the quick-settings screen and the
 * text editor.
 */
public final class McmModService {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * MCM's own store in the config folder. Its values are edited through their registry options,
     * so the file offers no JSON quick edits.
     */
    private static final String MCM_STORE_FILE = "mcm.json";
    /**
     * A Modrinth project page, for example "https://modrinth.com/mod/sodium/versions". Group 1 is
     * the slug or id.
     */
    private static final Pattern MODRINTH_PAGE = Pattern.compile("(?i)https?://(?:www\\.)?modrinth\\.com/(?:mod|project)/([^/?#\\s]+)(?:[/?#].*)?");
    private static final Pattern CURSEFORGE_PAGE = Pattern.compile("(?i)https?://(?:www\\.)?curseforge\\.com/minecraft/mc-mods/[^/?#\\s]+(?:[/?#].*)?");
    private static final int ICON_SIZE = 64;

    private McmModService() {
    }

    /**
     * One entry per mod the Fabric loader has loaded, in the loader's order. The config folder is
     * read once for all of them.
     */
    public static List<DiscoveredMod> discoverMods() {
        Collection<ModContainer> containers = List.copyOf(FabricLoader.getInstance().getAllMods());
        Set<String> required = new HashSet<>();
        List<String> modIds = new ArrayList<>();
        for (ModContainer container : containers) {
            modIds.add(container.getMetadata().getId());
            for (ModDependency dependency : container.getMetadata().getDependencies()) {
                if (dependency.getKind() == ModDependency.Kind.DEPENDS) {
                    required.add(dependency.getModId());
                }
            }
        }

        Map<String, List<Path>> files = configFilesByMod(modIds);
        List<DiscoveredMod> mods = new ArrayList<>();
        for (ModContainer container : containers) {
            String modId = container.getMetadata().getId();
            mods.add(discover(container.getMetadata(), files.getOrDefault(modId, List.of()), required.contains(modId)));
        }
        return mods;
    }

    /**
     * Contact values are kept as written; only the Modrinth lookup is derived. A project page gives
     * its slug, a value that is no link (a bare slug, or a note such as "kommt bald") is used as it
     * is, and any other link gives none.
     */
    private static DiscoveredMod discover(ModMetadata metadata, List<Path> files, boolean required) {
        String modId = metadata.getId();
        ContactInformation contact = metadata.getContact();
        String modrinthUrl = contact.get("modrinth").orElseGet(() -> firstPageLink(contact, MODRINTH_PAGE));
        Matcher modrinthPage = MODRINTH_PAGE.matcher(modrinthUrl.trim());
        String updateLookup = modrinthPage.matches() ? modrinthPage.group(1) : modrinthUrl.contains("/") ? "" : modrinthUrl.trim();

        return new DiscoveredMod(
            modId,
            metadata.getName(),
            metadata.getVersion().getFriendlyString(),
            metadata.getDescription(),
            orUnknown(metadata.getAuthors().stream().map(Person::getName).collect(Collectors.joining(", "))),
            contact.get("homepage").orElse(""),
            contact.get("issues").orElse(""),
            orUnknown(String.join(", ", metadata.getLicense())),
            modrinthUrl,
            contact.get("curseforge").orElseGet(() -> firstPageLink(contact, CURSEFORGE_PAGE)),
            updateLookup,
            List.copyOf(files),
            required
        );
    }

    private static String firstPageLink(ContactInformation contact, Pattern page) {
        return contact.asMap().values().stream()
            .filter(value -> page.matcher(value.trim()).matches())
            .findFirst()
            .orElse("");
    }

    private static String orUnknown(String value) {
        return value.isBlank() ? McmI18n.translate("mcm.mod.unknown") : value;
    }

    /**
     * Each file of the config folder, subfolders included, goes to the loaded mod with the longest
     * id its path starts with. Case and separators are ignored, and the id must end at a separator:
     * "sodium-extra-options.json" goes to "sodium-extra" rather than "sodium", and "mcmeta.json" to
     * none.
     */
    private static Map<String, List<Path>> configFilesByMod(List<String> modIds) {
        Map<String, List<Path>> files = new HashMap<>();
        Path configDir = FabricLoader.getInstance().getConfigDir();
        if (!Files.isDirectory(configDir)) {
            return files;
        }

        try (Stream<Path> paths = Files.walk(configDir)) {
            for (Path file : paths.filter(Files::isRegularFile).sorted().toList()) {
                String name = normalizedName(configDir.relativize(file).toString()) + "-";
                modIds.stream()
                    .filter(modId -> name.startsWith(normalizedName(modId) + "-"))
                    .max(Comparator.comparingInt(String::length))
                    .ifPresent(modId -> files.computeIfAbsent(modId, id -> new ArrayList<>()).add(file));
            }
        } catch (IOException | UncheckedIOException ignored) {
            // An unreadable config folder leaves every mod without files.
        }
        return files;
    }

    // One '-' per other character, so the length stays the same.
    private static String normalizedName(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "-");
    }

    /**
     * Looks for "client", then "server", in the file's path below the config folder after the
     * mod's id, so a mod whose id has one of these words still keeps its plain files in General.
     */
    private static ConfigScope scopeOf(String modId, Path file) {
        String name = FabricLoader.getInstance().getConfigDir().relativize(file).toString().toLowerCase(Locale.ROOT);
        String rest = name.substring(Math.min(modId.length(), name.length()));
        if (rest.contains("client")) {
            return ConfigScope.CLIENT;
        }
        return rest.contains("server") ? ConfigScope.SERVER : ConfigScope.GENERAL;
    }

    private static int registryOptionCount(String modId) {
        return McmRegistry.getMod(modId)
            .map(mod -> mod.categories().stream().mapToInt(category -> category.options().size()).sum())
            .orElse(0);
    }

    public static String scopeLabel(ConfigScope scope) {
        return McmI18n.translate("mcm.scope." + scope.id());
    }

    /**
     * The mod's McmRegistry options come first, in every scope, followed by the primitive values
     * of its JSON files in this scope.
     */
    public static List<QuickSettingEntry> loadQuickSettings(DiscoveredMod mod, ConfigScope scope) {
        List<QuickSettingEntry> entries = new ArrayList<>();
        McmRegistry.getMod(mod.modId()).ifPresent(definition -> {
            for (McmRegistry.CategoryDefinition category : definition.categories()) {
                for (McmRegistry.OptionDefinition<?> option : category.options()) {
                    entries.add(registryEntry(option));
                }
            }
        });
        entries.addAll(jsonQuickSettings(mod.configFiles(scope)));
        return entries;
    }

    /**
     * As in McmOptionScreen, the transparent-background option carries the conflict warning and
     * the language option shows language labels.
     */
    private static QuickSettingEntry registryEntry(McmRegistry.OptionDefinition<?> option) {
        QuickSettingType type = option instanceof McmRegistry.BooleanOption ? QuickSettingType.BOOLEAN
            : option instanceof McmRegistry.IntegerOption ? QuickSettingType.NUMBER
            : option instanceof McmRegistry.ChoiceOption ? QuickSettingType.CHOICE
            : QuickSettingType.STRING;
        McmRegistry.CategoryDefinition category = option.category();
        return new QuickSettingEntry(
            McmI18n.resolve(option.title()).getString(),
            McmI18n.resolve(option.description()).getString(),
            MCM_STORE_FILE + ": " + category.mod().modId() + "." + category.categoryId() + "." + option.optionId(),
            type,
            String.valueOf(McmConfigStore.INSTANCE.get(option)),
            option instanceof McmRegistry.ChoiceOption choiceOption ? choiceOption.choices() : List.of(),
            option == Mcm.TRANSPARENT_BACKGROUND,
            option == Mcm.LANGUAGE,
            value -> applyRegistryValue(option, value)
        );
    }

    /**
     * The value goes through McmConfigStore, which sanitizes it and calls the option's onChanged,
     * and the store is saved at once. A choice must be one of the listed values.
     */
    private static void applyRegistryValue(McmRegistry.OptionDefinition<?> option, String text) throws IOException {
        switch (option) {
            case McmRegistry.BooleanOption booleanOption -> McmConfigStore.INSTANCE.set(booleanOption, parseBoolean(text));
            case McmRegistry.IntegerOption integerOption -> McmConfigStore.INSTANCE.set(integerOption, parseInteger(text));
            case McmRegistry.ChoiceOption choiceOption -> {
                if (!choiceOption.choices().contains(text)) {
                    throw new IOException("Not a choice of " + option.optionId() + ": " + text);
                }
                McmConfigStore.INSTANCE.set(choiceOption, text);
            }
            case McmRegistry.StringOption stringOption -> McmConfigStore.INSTANCE.set(stringOption, text);
            default -> throw new IOException("Unsupported option " + option.optionId());
        }
        McmConfigStore.INSTANCE.save();
    }

    /**
     * Unreadable or malformed files, and MCM's own store, give no entries.
     */
    private static List<QuickSettingEntry> jsonQuickSettings(List<Path> files) {
        List<QuickSettingEntry> entries = new ArrayList<>();
        Path store = FabricLoader.getInstance().getConfigDir().resolve(MCM_STORE_FILE);
        for (Path file : files) {
            if (!file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json") || file.equals(store)) {
                continue;
            }
            try {
                collectJsonEntries(file, readJson(file), List.of(), "", entries);
            } catch (IOException ignored) {
            }
        }
        return entries;
    }

    /**
     * Walks objects and arrays. The label is the value's path, for example "render.distance" or
     * "colors[2]"; null values are skipped.
     */
    private static void collectJsonEntries(Path file, JsonElement element, List<Object> path, String label, List<QuickSettingEntry> entries) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                collectJsonEntries(file, member.getValue(), append(path, member.getKey()), label.isEmpty() ? member.getKey() : label + "." + member.getKey(), entries);
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int index = 0; index < array.size(); index++) {
                collectJsonEntries(file, array.get(index), append(path, index), label + "[" + index + "]", entries);
            }
        } else if (element.isJsonPrimitive() && !path.isEmpty()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            QuickSettingType type = primitive.isBoolean() ? QuickSettingType.BOOLEAN
                : primitive.isNumber() ? QuickSettingType.NUMBER
                : QuickSettingType.STRING;
            entries.add(new QuickSettingEntry(
                label,
                McmI18n.translate("mcm.quick.json_value", file.getFileName()),
                FabricLoader.getInstance().getConfigDir().relativize(file) + ": " + label,
                type,
                primitive.getAsString(),
                List.of(),
                false,
                false,
                value -> writeJsonValue(file, path, type, value)
            ));
        }
    }

    private static List<Object> append(List<Object> path, Object step) {
        List<Object> extended = new ArrayList<>(path);
        extended.add(step);
        return List.copyOf(extended);
    }

    /**
     * Reads the file again, replaces the one value and writes the whole tree back; everything else
     * in it keeps its value and order. The input is checked before the file is touched.
     */
    private static void writeJsonValue(Path file, List<Object> path, QuickSettingType type, String text) throws IOException {
        JsonPrimitive value = switch (type) {
            case BOOLEAN -> new JsonPrimitive(parseBoolean(text));
            case NUMBER -> new JsonPrimitive(parseNumber(text));
            default -> new JsonPrimitive(text);
        };
        JsonElement root = readJson(file);
        JsonElement parent = root;
        for (Object step : path.subList(0, path.size() - 1)) {
            parent = jsonChild(parent, step);
        }

        Object last = path.getLast();
        // Fails when the value is no longer in the file.
        jsonChild(parent, last);
        if (last instanceof String key) {
            parent.getAsJsonObject().add(key, value);
        } else {
            parent.getAsJsonArray().set((Integer) last, value);
        }
        writeConfigFile(file, GSON.toJson(root) + System.lineSeparator());
    }

    private static JsonElement jsonChild(JsonElement parent, Object step) throws IOException {
        JsonElement child = null;
        if (step instanceof String key && parent.isJsonObject()) {
            child = parent.getAsJsonObject().get(key);
        } else if (step instanceof Integer index && parent.isJsonArray() && index < parent.getAsJsonArray().size()) {
            child = parent.getAsJsonArray().get(index);
        }
        if (child == null) {
            throw new IOException("The setting is no longer in the file: " + step);
        }
        return child;
    }

    private static JsonElement readJson(Path file) throws IOException {
        try {
            return JsonParser.parseString(loadEditorContent(file));
        } catch (JsonParseException exception) {
            throw new IOException(exception);
        }
    }

    private static boolean parseBoolean(String text) throws IOException {
        String value = text.trim();
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            throw new IOException("Not a boolean: " + text);
        }
        return Boolean.parseBoolean(value);
    }

    private static int parseInteger(String text) throws IOException {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException exception) {
            throw new IOException("Not a whole number: " + text, exception);
        }
    }

    /**
     * A BigDecimal keeps the number as typed, so "0.50" is written as 0.50.
     */
    private static BigDecimal parseNumber(String text) throws IOException {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException exception) {
            throw new IOException("Not a number: " + text, exception);
        }
    }

    public static String loadEditorContent(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    public static void writeConfigFile(Path file, String content) throws IOException {
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    /**
     * Named after the file's extension; a file without one is plain text.
     */
    public static String editorSyntaxLabel(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        return switch (extension) {
            case "json" -> "JSON";
            case "json5" -> "JSON5";
            case "toml" -> "TOML";
            case "yml", "yaml" -> "YAML";
            case "properties" -> "Properties";
            case "", "txt" -> "Text";
            default -> extension.toUpperCase(Locale.ROOT);
        };
    }

    /**
     * Counts the lines the editor shows: an empty text has one, and a trailing line break starts
     * another.
     */
    public static int lineCount(String text) {
        return (int) text.chars().filter(character -> character == '\n').count() + 1;
    }

    /**
     * The version of the loaded game, "" when the loader does not list it.
     */
    public static String minecraftVersion() {
        return FabricLoader.getInstance().getModContainer("minecraft")
            .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
            .orElse("");
    }

    /**
     * The icon named in the mod's fabric.mod.json, found in the mod's own files.
     */
    public static Optional<Path> findIconFile(DiscoveredMod mod) {
        return FabricLoader.getInstance().getModContainer(mod.modId())
            .flatMap(container -> container.getMetadata().getIconPath(ICON_SIZE).flatMap(container::findPath));
    }

    /**
     * The stored ids are the values of Mcm.CONFIG_SCOPE.
     */
    public enum ConfigScope {
        GENERAL("general"),
        CLIENT("client"),
        SERVER("server");

        private final String id;

        ConfigScope(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        // An unknown or null id gives GENERAL.
        public static ConfigScope fromId(String id) {
            for (ConfigScope scope : values()) {
                if (scope.id.equals(id)) {
                    return scope;
                }
            }
            return GENERAL;
        }

        public ConfigScope next() {
            return values()[(this.ordinal() + 1) % values().length];
        }
    }

    public enum QuickSettingType {
        BOOLEAN,
        CHOICE,
        NUMBER,
        STRING
    }

    /**
     * One loaded mod as the screens show it. Every string is non-null; a mod that names no author
     * or licence gets the "Unbekannt"/"Unknown" placeholder. The links are the contact values as
     * written, and a link is verified when it has the shape of that site's project page.
     */
    public record DiscoveredMod(
        String modId,
        String displayName,
        String version,
        String description,
        String authorLine,
        String websiteUrl,
        String issuesUrl,
        String licenseLine,
        String modrinthUrl,
        String curseForgeUrl,
        String updateLookup,
        List<Path> configFiles,
        boolean required
    ) {
        public boolean modrinthVerified() {
            return MODRINTH_PAGE.matcher(this.modrinthUrl.trim()).matches();
        }

        public boolean curseForgeVerified() {
            return CURSEFORGE_PAGE.matcher(this.curseForgeUrl.trim()).matches();
        }

        /**
         * Editable means the mod has registry options or config files in any scope.
         */
        public boolean isEditable() {
            return this.registryOptionCount() > 0 || !this.configFiles.isEmpty();
        }

        /**
         * Another loaded mod depends on this one and it offers nothing to edit, so a library with
         * its own settings stays in the main list.
         */
        public boolean isDependencyAddon() {
            return this.required && !this.isEditable();
        }

        public List<Path> configFiles(ConfigScope scope) {
            return this.configFiles.stream().filter(file -> scopeOf(this.modId, file) == scope).toList();
        }

        public boolean hasConfigFiles(ConfigScope scope) {
            return !this.configFiles(scope).isEmpty();
        }

        public boolean hasQuickSettings(ConfigScope scope) {
            return this.registryOptionCount() > 0 || !jsonQuickSettings(this.configFiles(scope)).isEmpty();
        }

        /**
         * Read from McmRegistry on each call, so options registered after discovery count too.
         */
        public int registryOptionCount() {
            return McmModService.registryOptionCount(this.modId);
        }

        /**
         * The JSON values of all the mod's files, in every scope. The files are read on each call.
         */
        public int jsonQuickEditCount() {
            return jsonQuickSettings(this.configFiles).size();
        }
    }

    /**
     * One editable value: a registry option or a primitive value in a JSON file.
     */
    public static final class QuickSettingEntry {
        private final String label;
        private final String description;
        private final String source;
        private final QuickSettingType type;
        private final String value;
        private final List<String> choices;
        private final boolean conflictWarning;
        private final boolean languageOption;
        private final ValueWriter writer;

        private QuickSettingEntry(String label, String description, String source, QuickSettingType type, String value,
                List<String> choices, boolean conflictWarning, boolean languageOption, ValueWriter writer) {
            this.label = label;
            this.description = description;
            this.source = source;
            this.type = type;
            this.value = value;
            this.choices = choices;
            this.conflictWarning = conflictWarning;
            this.languageOption = languageOption;
            this.writer = writer;
        }

        public String label() {
            return this.label;
        }

        public String description() {
            return this.description;
        }

        /**
         * Where the value is stored: the file below the config folder and the value's path in it.
         */
        public String source() {
            return this.source;
        }

        public QuickSettingType type() {
            return this.type;
        }

        public String value() {
            return this.value;
        }

        public String displayValue() {
            return this.displayChoice(this.value);
        }

        /**
         * The language option names its codes, for example "en_us" as "English"; other values show
         * as they are.
         */
        public String displayChoice(String choice) {
            return this.languageOption ? McmI18n.languageLabel(choice) : choice;
        }

        public List<String> choices() {
            return this.choices;
        }

        public boolean hasConflictWarning() {
            return this.conflictWarning;
        }

        /**
         * A new language has to reach every label, so callers rebuild their UI after applying it.
         */
        public boolean reloadsUi() {
            return this.languageOption;
        }

        /**
         * Stores the value at once. Input that does not fit the entry's type throws an IOException
         * before anything is written.
         */
        public void applyValue(String value) throws IOException {
            this.writer.write(value);
        }
    }

    @FunctionalInterface
    private interface ValueWriter {
        void write(String value) throws IOException;
    }
}
