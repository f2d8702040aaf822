/*
 * Exercises McmModService's mod discovery, config-file assignment, quick settings, metadata lines
 * and link checks against the stub Fabric loader and a real config folder under its game
 * directory. Three mods and one registry option are set up once for the whole class. The config
 * files are rewritten before every test, so edits made by one test never reach the next. Each
 * lookup reruns discovery through the mod helper, and the loader keeps every mod registered,
 * including those added inside a test.
 */
package org.nordatec.mcm.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.api.McmRegistry;
import org.nordatec.mcm.config.McmConfigStore;
import org.nordatec.mcm.service.McmModService.ConfigScope;
import org.nordatec.mcm.service.McmModService.DiscoveredMod;
import org.nordatec.mcm.service.McmModService.QuickSettingEntry;

class McmModServiceTest {
    /**
     * Resolved from the stub loader's game directory, which the stub.gameDir system property picks
     * and which defaults to run.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    /**
     * Holds a nested object, a string and an array beside the values the tests edit, so the edit
     * test can see that nothing else changes.
     */
    private static final String GENERAL_JSON = "{\"render\": {\"distance\": 8, \"fancy\": true}, \"name\": \"Steve\", \"list\": [1, 2]}";

    /**
     * Set once in setUpMods and compared with McmConfigStore after quick-setting edits.
     */
    private static McmRegistry.IntegerOption speed;

    @BeforeAll
    static void setUpMods() throws IOException {
        // Removes any mcm.json from an earlier run, so the registry test reads only what this run
        // saved.
        Files.deleteIfExists(CONFIG.resolve("mcm.json"));
        // Authors mix a plain string and an object with a name, and the curseforge contact is not
        // a URL; the author-line and link tests rely on both.
        register("{\"id\": \"testmod\", \"name\": \"Test Mod\", \"authors\": [\"Ann\", {\"name\": \"Bob\"}],"
            + " \"contact\": {\"homepage\": \"https://modrinth.com/mod/test-mod\", \"curseforge\": \"kommt bald\"}}");
        register("{\"id\": \"testmod-extra\", \"contact\": {\"modrinth\": \"https://modrinth.com/user/ann\"}}");
        // No name, authors or license, so every line of this mod falls back to the placeholder.
        register("{\"id\": \"anonymous\", \"depends\": {\"testmod\": \"*\"}}");
        // Gives testmod a registry quick setting labelled Speed, which the entry helper finds in
        // the GENERAL scope.
        speed = McmRegistry.registerMod("testmod", class_2561.method_43470("Test Mod"), class_2561.method_43470(""))
            .category("general", class_2561.method_43470("General"), class_2561.method_43470(""))
            .integerOption("speed", class_2561.method_43470("Speed"), class_2561.method_43470(""), 5, 0, 10, 1, value -> {
            });
    }

    @BeforeEach
    void writeConfigFiles() throws IOException {
        // The folder must exist before server.toml can be written into it.
        Files.createDirectories(CONFIG.resolve("testmod"));
        // Rewritten before every test, so distance is back to 8 after the edit test sets it to 12.
        Files.writeString(CONFIG.resolve("testmod.json"), GENERAL_JSON);
        Files.writeString(CONFIG.resolve("testmod-client.json"), "{\"hud\": true}");
        Files.writeString(CONFIG.resolve("testmod/server.toml"), "port = 1\n");
        Files.writeString(CONFIG.resolve("testmod-extra-client.json"), "{}");
    }

    @Test
    void configFilesGoToTheLongestMatchingIdAndSplitByScope() {
        DiscoveredMod mod = mod("testmod");

        assertEquals(List.of(CONFIG.resolve("testmod.json")), mod.configFiles(ConfigScope.GENERAL));
        assertEquals(List.of(CONFIG.resolve("testmod-client.json")), mod.configFiles(ConfigScope.CLIENT));
        assertEquals(List.of(CONFIG.resolve("testmod/server.toml")), mod.configFiles(ConfigScope.SERVER));
        // One file per scope and none of testmod-extra's.
        assertEquals(3, mod.configFiles().size());
        // testmod-extra-client.json also starts with testmod-, but the longer id testmod-extra
        // takes it.
        assertEquals(List.of(CONFIG.resolve("testmod-extra-client.json")), mod("testmod-extra").configFiles(ConfigScope.CLIENT));
    }

    @Test
    void configScopeIdsRoundTripAndCycle() {
        assertEquals(ConfigScope.SERVER, ConfigScope.fromId(ConfigScope.SERVER.id()));
        // An unknown id falls back to GENERAL instead of failing.
        assertEquals(ConfigScope.GENERAL, ConfigScope.fromId("elsewhere"));
        // next cycles GENERAL, CLIENT, SERVER and back to GENERAL.
        assertEquals(List.of(ConfigScope.CLIENT, ConfigScope.SERVER, ConfigScope.GENERAL),
            List.of(ConfigScope.GENERAL.next(), ConfigScope.CLIENT.next(), ConfigScope.SERVER.next()));
    }

    @Test
    void jsonQuickSettingChangesOnlyItsValueInTheFile() throws IOException {
        QuickSettingEntry distance = entry("render.distance");
        assertEquals(McmModService.QuickSettingType.NUMBER, distance.type());
        assertEquals("8", distance.value());

        distance.applyValue("12");

        // Changes only distance in the original JSON, so any change to the other keys or the array
        // fails the equality.
        JsonObject expected = JsonParser.parseString(GENERAL_JSON).getAsJsonObject();
        expected.getAsJsonObject("render").addProperty("distance", 12);
        assertEquals(expected, readJson("testmod.json"));
        // A fresh load also reports 12, not only the entry that was edited.
        assertEquals("12", entry("render.distance").value());
    }

    @Test
    void registryQuickSettingIsStoredAndSaved() throws IOException {
        entry("Speed").applyValue("7");

        assertEquals(7, McmConfigStore.INSTANCE.get(speed));
        // Also saved to mcm.json under mod id, category id and option id.
        assertEquals(7, readJson("mcm.json").getAsJsonObject().getAsJsonObject("testmod").getAsJsonObject("general").get("speed").getAsInt());
    }

    @Test
    void badInputFailsWithAnIoExceptionAndChangesNothing() throws IOException {
        // Raw bytes, so even a reformatted file with the same values counts as a change.
        byte[] before = Files.readAllBytes(CONFIG.resolve("testmod.json"));
        int stored = McmConfigStore.INSTANCE.get(speed);

        // A number, a boolean and a registry option each reject text that is not of their type.
        assertThrows(IOException.class, () -> entry("render.distance").applyValue("far"));
        assertThrows(IOException.class, () -> entry("render.fancy").applyValue("maybe"));
        assertThrows(IOException.class, () -> entry("Speed").applyValue("fast"));
        assertArrayEquals(before, Files.readAllBytes(CONFIG.resolve("testmod.json")));
        assertEquals(stored, McmConfigStore.INSTANCE.get(speed));
    }

    @Test
    void modWithoutAuthorsOrLicenceGetsThePlaceholder() {
        assertEquals("Ann, Bob", mod("testmod").authorLine());
        // Expected in German, the language the finally block restores.
        assertEquals("Unbekannt", mod("anonymous").authorLine());
        assertEquals("Unbekannt", mod("anonymous").licenseLine());

        McmConfigStore.INSTANCE.set(Mcm.LANGUAGE, "en_us");
        try {
            assertEquals("Unknown", mod("anonymous").authorLine());
        } finally {
            McmConfigStore.INSTANCE.set(Mcm.LANGUAGE, "de_de");
        }
    }

    @Test
    void linksAreKeptAsWrittenAndVerifiedByTheirShape() {
        DiscoveredMod mod = mod("testmod");
        // The homepage is a Modrinth project link, which is verified and yields the slug test-mod.
        assertTrue(mod.modrinthVerified());
        assertEquals("test-mod", mod.updateLookup());
        assertEquals("kommt bald", mod.curseForgeUrl());
        assertFalse(mod.curseForgeVerified());

        DiscoveredMod extra = mod("testmod-extra");
        // A Modrinth user link is not a project link, so it is unverified and gives an empty
        // lookup.
        assertFalse(extra.modrinthVerified());
        assertEquals("", extra.updateLookup());
    }

    @Test
    void aRequiredModWithNothingToEditIsADependencyAddon() {
        // These mods stay in the shared loader for the rest of the run.
        register("{\"id\": \"needed-lib\"}");
        register("{\"id\": \"needs-lib\", \"depends\": {\"needed-lib\": \"*\", \"testmod\": \"*\"}}");

        // needed-lib is required and has no config files; testmod is required but has files, and
        // nothing requires needs-lib.
        assertTrue(mod("needed-lib").isDependencyAddon());
        assertFalse(mod("testmod").isDependencyAddon());
        assertFalse(mod("needs-lib").isDependencyAddon());
    }

    private static void register(String fabricModJson) {
        JsonObject json = JsonParser.parseString(fabricModJson).getAsJsonObject();
        // The JSON strings omit the version, so every registered mod gets 1.0.0.
        json.addProperty("version", "1.0.0");
        // A null root means findPath never finds a file of this mod.
        FabricLoader.getInstance().register(new ModContainer(json, null));
    }

    private static DiscoveredMod mod(String modId) {
        // Reruns discovery on every call and throws NoSuchElementException when no mod has the id.
        return McmModService.discoverMods().stream().filter(mod -> mod.modId().equals(modId)).findFirst().orElseThrow();
    }

    private static QuickSettingEntry entry(String label) {
        // Always reads testmod's GENERAL scope.
        return McmModService.loadQuickSettings(mod("testmod"), ConfigScope.GENERAL).stream()
            .filter(entry -> entry.label().equals(label))
            .findFirst()
            .orElseThrow();
    }

    private static JsonElement readJson(String file) throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG.resolve(file)));
    }
}
