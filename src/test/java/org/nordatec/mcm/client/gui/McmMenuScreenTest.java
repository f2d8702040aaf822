/*
 * Starts one game with config files for phoenix_core, minecraft and fabricloader, with
 * fabricloader having one general and one client file, plus a minecraft file that is not UTF-8.
 * Each test then drives the menu opened by key 294. The store is shared and the tests change it,
 * so resetMenuSettings restores the language, the editor tab, the scope button and the scope
 * before every test. The tests cover listing, search and filter, JSON quick settings and the
 * language choice, the text editor, the client scope, and the settings popup with its colour
 * picker.
 */
package org.nordatec.mcm.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordatec.mcm.client.GameHarness.click;
import static org.nordatec.mcm.client.GameHarness.clickEntry;
import static org.nordatec.mcm.client.GameHarness.clickText;
import static org.nordatec.mcm.client.GameHarness.compact;
import static org.nordatec.mcm.client.GameHarness.config;
import static org.nordatec.mcm.client.GameHarness.entries;
import static org.nordatec.mcm.client.GameHarness.find;
import static org.nordatec.mcm.client.GameHarness.key;
import static org.nordatec.mcm.client.GameHarness.open;
import static org.nordatec.mcm.client.GameHarness.read;
import static org.nordatec.mcm.client.GameHarness.screen;
import static org.nordatec.mcm.client.GameHarness.texts;
import static org.nordatec.mcm.client.GameHarness.type;
import static org.nordatec.mcm.client.GameHarness.widget;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_339;
import net.minecraft.class_442;
import net.minecraft.class_7529;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.client.GameHarness;
import org.nordatec.mcm.config.McmConfigStore;
import org.nordatec.mcm.service.McmModService.ConfigScope;
import org.phoenix_core.client.color.HexColorPickerWidget;

/** The menu opened by its key, with config files of three loaded mods. */
class McmMenuScreenTest {
    private static final byte[] NOT_UTF8 = {'c', '=', (byte) 0xE4, '\n'};

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() throws Exception {
        GameHarness.start(gameDir,
            "config/phoenix_core.json", "{\"size\": 3, \"fast\": true}\n",
            "config/minecraft-a.txt", "a=1\n",
            "config/minecraft-b.json", "{\"b\": 2}\n",
            "config/fabricloader.json", "{\"general_value\": 1}\n",
            "config/fabricloader-client.json", "{\"client_value\": true}\n");
        // Written as raw bytes, so that the file holds exactly these bytes rather than encoded
        // text.
        Files.write(config("minecraft-c.txt"), NOT_UTF8);
    }

    @BeforeEach
    void resetMenuSettings() {
        McmConfigStore.INSTANCE.set(Mcm.LANGUAGE, "en_us");
        McmConfigStore.INSTANCE.set(Mcm.SHOW_TEXT_EDITOR_TAB, false);
        McmConfigStore.INSTANCE.set(Mcm.SHOW_SCOPE_BUTTON, false);
        Mcm.setConfigScope(ConfigScope.GENERAL);
    }

    private static void openMenu() {
        open(new class_442());
        key(294);
    }

    @Test
    void listsSearchesAndFiltersTheLoadedMods() {
        openMenu();
        List<String> drawn = texts();
        for (var mod : FabricLoader.getInstance().getAllMods()) {
            ModMetadata metadata = mod.getMetadata();
            assertTrue(entries().contains(metadata.getName()), metadata.getName());
            // Each row draws the mod id and its friendly version, separated by two spaces.
            assertTrue(drawn.contains(metadata.getId() + "  " + metadata.getVersion().getFriendlyString()), metadata.getId());
        }
        // The search matches names: "phoe" leaves only Phoenix Core.
        type("phoe");
        assertEquals(List.of("Phoenix Core"), entries());
        // Four deletions clear the four-letter search and bring back all five entries.
        for (int index = 0; index < 4; index++) {
            key(259);
        }
        assertEquals(5, entries().size());
        click("Filter: All (5) v");
        // The dropdown row's text starts with two spaces; only Java counts as Loaded here.
        clickText("  Loaded (1)");
        assertEquals(List.of("Java"), entries());
        assertTrue(find("Filter: Loaded (1) v").isPresent());
    }

    @Test
    void quickSettingsStoreToggleNumberAndChoice() {
        openMenu();
        clickEntry("Phoenix Core");
        click("Quick settings");
        // The toggle writes the file at once, without Apply, setting fast to false.
        click("On");
        assertEquals("{\"size\":3,\"fast\":false}", compact(config("phoenix_core.json")));
        click("Value");
        // One deletion removes the 3, so the file holds 42 once Apply is clicked.
        key(259);
        type("42");
        click("Apply");
        assertEquals("{\"size\":42,\"fast\":false}", compact(config("phoenix_core.json")));

        clickEntry("MCM");
        // Choosing Deutsch stores de_de, writes it to mcm.json and relabels the menu at once, as
        // the German button text shows.
        click("English v");
        clickText("Deutsch");
        assertEquals("de_de", McmConfigStore.INSTANCE.get(Mcm.LANGUAGE));
        assertTrue(compact(config("mcm.json")).contains("\"language\":\"de_de\""));
        assertTrue(find("Deutsch v").isPresent());
        assertTrue(find("Einstellungen").isPresent(), "the menu speaks German now");
    }

    @Test
    void textEditorShowsNextFileReloadsAndSaves() throws Exception {
        McmConfigStore.INSTANCE.set(Mcm.SHOW_TEXT_EDITOR_TAB, true);
        openMenu();
        clickEntry("Minecraft");
        click("Text editor");
        // minecraft has three files; "a=1" with its trailing newline counts as two lines.
        assertTrue(texts().containsAll(List.of("minecraft-a.txt [1/3]", "a=1", "Syntax: Text", "Lines: 2", "Section")), texts().toString());
        click(">");
        assertTrue(texts().containsAll(List.of("minecraft-b.json [2/3]", "{\"b\": 2}", "Syntax: JSON")), texts().toString());
        class_339 editor = screen().widgets().stream().filter(widget -> widget instanceof class_7529).findFirst().orElseThrow();
        click(editor);
        type("x");
        assertTrue(texts().contains("x"));
        // Reload discards the typed x, which was never saved.
        click("Reload");
        assertFalse(texts().contains("x"));
        click(editor);
        type("c=3");
        click("Save");
        // The typed text lands after the existing final newline, so the file becomes its old text
        // plus "c=3", still two lines.
        assertEquals("{\"b\": 2}\nc=3", read(config("minecraft-b.json")));
        assertTrue(texts().containsAll(List.of("Saved.", "c=3", "Lines: 2")));
        click(">");
        // > reaches minecraft-c.txt, which cannot be decoded; Save must leave its bytes as they
        // were.
        assertTrue(texts().contains("Could not load the file: MalformedInputException"), texts().toString());
        click("Save");
        assertTrue(Arrays.equals(NOT_UTF8, Files.readAllBytes(config("minecraft-c.txt"))), "the other file's text is not saved into it");
    }

    @Test
    void clientScopeSwitchesFilesAndQuickSettingsAndIsSaved() {
        McmConfigStore.INSTANCE.set(Mcm.SHOW_TEXT_EDITOR_TAB, true);
        McmConfigStore.INSTANCE.set(Mcm.SHOW_SCOPE_BUTTON, true);
        openMenu();
        clickEntry("Fabric Loader");
        click("Quick settings");
        assertTrue(texts().contains("general_value"));
        // Switching to Client shows fabricloader-client.json in the quick settings and as the
        // editor's single file, and saves the choice as config_scope.
        click("Scope General v");
        clickText("  Client");
        assertTrue(texts().contains("client_value"));
        assertFalse(texts().contains("general_value"));
        click("Text editor");
        assertTrue(texts().contains("fabricloader-client.json [1/1]"), texts().toString());
        assertTrue(compact(config("mcm.json")).contains("\"config_scope\":\"client\""));
    }

    @Test
    void settingsPopupTogglesTheEditorTabAndAppliesOrCancelsAColour() {
        openMenu();
        // The tab starts hidden, as resetMenuSettings left it.
        assertTrue(find("Text editor").isEmpty());
        click("⚙");
        assertTrue(texts().contains("Menu settings"));
        // The popup's first Off toggle is the editor-tab setting: turning it on shows the tab and
        // saves the change.
        click("Off");
        assertTrue(find("Text editor").isPresent());
        assertTrue(compact(config("mcm.json")).contains("\"show_text_editor_tab\":true"));

        // The button labelled with the current border colour shows the HexColorPickerWidget.
        click("#8E2C38");
        class_339 picker = screen().widgets().stream().filter(widget -> widget instanceof HexColorPickerWidget).findFirst().orElseThrow();
        assertTrue(picker.field_22764);
        click(picker);
        // Apply stores the typed colour with a leading # and relabels the button with it.
        type("123456");
        click("Apply");
        assertTrue(compact(config("mcm.json")).contains("\"menu_border_color\":\"#123456\""));
        assertTrue(find("#123456").isPresent());

        click("#123456");
        click(picker);
        type("ABCDEF");
        // Back hides the picker and drops the typed ABCDEF, so the stored colour stays #123456.
        click("Back");
        assertFalse(picker.field_22764);
        assertEquals("#123456", McmConfigStore.INSTANCE.get(Mcm.MENU_BORDER_COLOR));
        assertTrue(find("#123456").isPresent());
    }
}
