/*
 * Covers the screens another mod reaches through the API. TEST_MOD is registered in static fields
 * with a main category of four options; startGame adds a second category to it, and gives
 * phoenix_core one registered option and two config files, one of which is not UTF-8. The first
 * test stages edits on McmOptionScreen: Save commits them to the store and to mcm.json, while
 * Cancel drops them. The second test opens McmModScreen for phoenix_core and follows it into quick
 * settings, the text editor and the scope switch.
 */
package org.nordatec.mcm.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordatec.mcm.client.GameHarness.click;
import static org.nordatec.mcm.client.GameHarness.compact;
import static org.nordatec.mcm.client.GameHarness.config;
import static org.nordatec.mcm.client.GameHarness.find;
import static org.nordatec.mcm.client.GameHarness.key;
import static org.nordatec.mcm.client.GameHarness.open;
import static org.nordatec.mcm.client.GameHarness.read;
import static org.nordatec.mcm.client.GameHarness.screen;
import static org.nordatec.mcm.client.GameHarness.texts;
import static org.nordatec.mcm.client.GameHarness.type;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_442;
import net.minecraft.class_7529;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.api.McmRegistry;
import org.nordatec.mcm.client.GameHarness;
import org.nordatec.mcm.config.McmConfigStore;
import org.nordatec.mcm.service.McmModService;

/** The screens another mod opens through the API. */
class McmApiScreensTest {
    /**
     * These static initializers register the mod when the class loads, before startGame starts the
     * game.
     */
    private static final McmRegistry.ModDefinition TEST_MOD = McmRegistry.registerMod("testmod", text("Test Mod"), text("A mod using the API."));
    private static final McmRegistry.CategoryDefinition MAIN = TEST_MOD.category("main", text("Main"), text("Main options."));
    private static final McmRegistry.BooleanOption ENABLED = MAIN.booleanOption("enabled", text("Enabled"), text("On or off."), false, null);
    private static final McmRegistry.ChoiceOption MODE = MAIN.choiceOption("mode", text("Mode"), text("Speed."), "low", List.of("low", "mid", "high"), null);
    /**
     * Count ranges from 0 to 10 in steps of 2, starting at 5.
     */
    private static final McmRegistry.IntegerOption COUNT = MAIN.integerOption("count", text("Count"), text("How many."), 5, 0, 10, 2, null);
    private static final McmRegistry.StringOption NAME = MAIN.stringOption("name", text("Name"), text("Who."), "steve", 16, null);

    private static final byte[] NOT_UTF8 = {'x', '=', (byte) 0xE4, '\n'};

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() throws Exception {
        // Added after Main, so the category screen lists Main, Extra and then Back.
        TEST_MOD.category("extra", text("Extra"), text("More options.")).booleanOption("more", text("More"), text("More."), true, null);
        // phoenix_core gets exactly one registered option, which the mod screen reports as
        // "Registered options: 1".
        McmRegistry.registerMod("phoenix_core", text("Phoenix Core"), text("Colours."))
            .category("sync", text("Sync"), text("Sync.")).booleanOption("sync", text("Sync"), text("Sync."), true, null);
        // The two keys in this JSON file are the two quick settings the mod screen counts.
        GameHarness.start(gameDir, "config/phoenix_core.json", "{\"size\": 3, \"fast\": true}\n");
        // A second file of the mod that is not UTF-8, so the editor cannot load it.
        Files.write(config("phoenix_core.txt"), NOT_UTF8);
    }

    private static class_2561 text(String text) {
        return class_2561.method_43470(text);
    }

    @Test
    void categoryAndOptionScreensSaveOrDropTheStagedValues() {
        open(new McmCategoryScreen(new class_442(), TEST_MOD));
        assertTrue(texts().contains("Test Mod"), "the title is drawn opaque");
        assertEquals(List.of("Main", "Extra", "Back"), screen().widgets().stream().map(GameHarness::label).toList());
        click("Main");
        assertInstanceOf(McmOptionScreen.class, screen());
        // The buttons are labelled with their current values: Off turns ENABLED on, and low steps
        // MODE to mid.
        click("Off");
        click("low");
        // Starting at 5 with step 2: + gives 7, + gives 9, and - gives 7, the value asserted
        // below.
        click("+");
        click("+");
        click("-");
        click("Name");
        // Five deletions clear the five letters of the default "steve" before "alex" is typed.
        for (int index = 0; index < 5; index++) {
            key(259);
        }
        type("alex");
        assertTrue(texts().containsAll(List.of("On", "mid", "7")), texts().toString());
        click("Save");
        assertInstanceOf(McmCategoryScreen.class, screen());
        assertEquals(List.of(true, "mid", 7, "alex"), List.of(McmConfigStore.INSTANCE.get(ENABLED), McmConfigStore.INSTANCE.get(MODE),
            McmConfigStore.INSTANCE.get(COUNT), McmConfigStore.INSTANCE.get(NAME)));
        // In the saved file the testmod object holds only main, with the four staged values in
        // registration order.
        assertTrue(compact(config("mcm.json")).contains("\"testmod\":{\"main\":{\"enabled\":true,\"mode\":\"mid\",\"count\":7,\"name\":\"alex\"}}"));

        click("Main");
        click("On");
        click("mid");
        click("+");
        // Changes staged after the save and then cancelled leave the store at true, mid and 7.
        click("Cancel");
        assertInstanceOf(McmCategoryScreen.class, screen());
        assertEquals(List.of(true, "mid", 7), List.of(McmConfigStore.INSTANCE.get(ENABLED), McmConfigStore.INSTANCE.get(MODE), McmConfigStore.INSTANCE.get(COUNT)));
    }

    @Test
    void modScreenShowsCountsAndOpensQuickSettingsAndTextEditor() throws Exception {
        McmModService.DiscoveredMod phoenix = McmModService.discoverMods().stream().filter(mod -> mod.modId().equals("phoenix_core")).findFirst().orElseThrow();
        open(new McmModScreen(new class_442(), phoenix));
        // The two config files are phoenix_core.json and phoenix_core.txt.
        assertTrue(texts().containsAll(List.of("Registered options: 1", "Config files: 2", "JSON quick settings: 2")), texts().toString());

        click("Quick settings");
        assertInstanceOf(McmQuickSettingsScreen.class, screen());
        click("Value");
        // One deletion removes the single digit 3, and Apply writes 8 into the file while leaving
        // fast unchanged.
        key(259);
        type("8");
        click("Apply");
        assertEquals("{\"size\":8,\"fast\":true}", compact(config("phoenix_core.json")));
        assertTrue(texts().contains("Settings updated."));
        click("Back");

        click("Text editor");
        assertInstanceOf(McmTextEditorScreen.class, screen());
        assertTrue(texts().containsAll(List.of("Phoenix Core", "phoenix_core.json [1/2]", "Section", "Comment")), texts().toString());
        String before = read(config("phoenix_core.json"));
        // Focuses the first class_7529 widget so that the typed x goes into the editor; Save then
        // writes it after the existing text.
        click(screen().widgets().stream().filter(widget -> widget instanceof class_7529).findFirst().orElseThrow());
        type("x");
        click("Save");
        assertEquals(before + "x", read(config("phoenix_core.json")));
        assertTrue(texts().contains("Saved."));
        click(">");
        // > moves to phoenix_core.txt, whose bytes cannot be decoded as UTF-8.
        assertTrue(texts().contains("Could not load the file: MalformedInputException"), texts().toString());
        click("Save");
        // Saving while the file failed to load must leave its bytes exactly as they were.
        assertTrue(Arrays.equals(NOT_UTF8, Files.readAllBytes(config("phoenix_core.txt"))), "the other file's text is not saved into it");

        // The scope is shared state, so the finally block sets it back to GENERAL; phoenix_core
        // has no files in the Client scope.
        try {
            click("Scope: General");
            assertTrue(find("Scope: Client").isPresent());
            assertTrue(texts().contains("No config files in this scope."), texts().toString());
        } finally {
            Mcm.setConfigScope(McmModService.ConfigScope.GENERAL);
        }
    }
}
