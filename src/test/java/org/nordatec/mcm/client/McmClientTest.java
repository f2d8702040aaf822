/*
 * Starts the game once for the class and drives it through GameHarness. The key with code 294
 * opens McmMenuScreen over whatever screen is showing, and closing the menu returns to that same
 * screen. class_442 and class_433 get an MCM button on the Options... row, and the fabric-datagen
 * entrypoint adds one pack. Hotkeys leads to class_6599 and back to the menu. All tests share one
 * client and McmConfigStore.INSTANCE, so a test that changes a setting restores it in a finally
 * block.
 */
package org.nordatec.mcm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordatec.mcm.client.GameHarness.click;
import static org.nordatec.mcm.client.GameHarness.clickEntry;
import static org.nordatec.mcm.client.GameHarness.find;
import static org.nordatec.mcm.client.GameHarness.key;
import static org.nordatec.mcm.client.GameHarness.open;
import static org.nordatec.mcm.client.GameHarness.screen;
import static org.nordatec.mcm.client.GameHarness.texts;
import static org.nordatec.mcm.client.GameHarness.widget;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_339;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_6599;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.client.gui.McmMenuScreen;
import org.nordatec.mcm.config.McmConfigStore;

/** The client entrypoint's key and buttons, the data generator, Hotkeys and Back. */
class McmClientTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() {
        GameHarness.start(gameDir);
    }

    @Test
    void keyOpensTheMenuOverTheCurrentScreen() {
        open(new class_433());
        class_437 pause = screen();
        // 294 is the code bound to key.mcm.open_menu, as the key-binds screen shows in the Hotkeys
        // test.
        key(294);
        assertInstanceOf(McmMenuScreen.class, screen());
        assertTrue(texts().contains("MCM - Mod Configuration Menu"));
        key(256);
        // Closing the menu must restore the very instance it opened over, not a new copy.
        assertSame(pause, screen());
    }

    @Test
    void titleAndPauseScreensGetOneMcmButtonBesideOptions() {
        open(new class_442());
        // Fixes the GUI size so that the widths and x positions asserted below are exact.
        GameHarness.client().setGuiSize(640, 360);
        // Options... shrinks to 158 and MCM, 38 wide, starts at 382: 158 + 4 + 38 = 200, the width
        // Options... has when the button is hidden.
        assertEquals(List.of(158, 382, 38), optionsAndMcm());
        assertEquals(1, screen().widgets().stream().filter(widget -> GameHarness.label(widget).equals("MCM")).count());
        class_339 language = widget("Language...");
        class_339 accessibility = widget("Accessibility Settings...");
        // Language... and Accessibility Settings... sit in the top-left row at (4,4) and (28,4),
        // and Language... stays at x 4 when MCM is hidden.
        assertEquals(List.of(4, 4, 28, 4), List.of(language.method_46426(), language.method_46427(), accessibility.method_46426(), accessibility.method_46427()));
        click("MCM");
        assertInstanceOf(McmMenuScreen.class, screen());

        open(new class_433());
        assertEquals(List.of(56, 278, 38), optionsAndMcm());

        // Hiding the button must remove it from both screens and give Options... its full 200
        // width back; the finally block restores the shared setting for the later tests.
        McmConfigStore.INSTANCE.set(Mcm.SHOW_PAUSE_BUTTON, false);
        try {
            open(new class_433());
            assertTrue(find("MCM").isEmpty());
            open(new class_442());
            assertTrue(find("MCM").isEmpty());
            assertEquals(200, widget("Options...").method_25368());
            assertEquals(4, widget("Language...").method_46426());
        } finally {
            McmConfigStore.INSTANCE.set(Mcm.SHOW_PAUSE_BUTTON, true);
        }
    }

    /**
     * Returns the width of Options..., then MCM's x and width, after asserting that both buttons
     * share one row.
     */
    private static List<Integer> optionsAndMcm() {
        class_339 mcm = widget("MCM");
        assertEquals(widget("Options...").method_46427(), mcm.method_46427());
        return List.of(widget("Options...").method_25368(), mcm.method_46426(), mcm.method_25368());
    }

    @Test
    void dataGeneratorCreatesAPack() {
        List<DataGeneratorEntrypoint> entrypoints = FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class);
        // Exactly one fabric-datagen entrypoint must exist, and running it adds exactly one pack.
        assertEquals(1, entrypoints.size());
        FabricDataGenerator generator = new FabricDataGenerator();
        entrypoints.getFirst().onInitializeDataGenerator(generator);
        assertEquals(1, generator.packs().size());
    }

    @Test
    void hotkeysOpensKeyBindsAndBackReturnsToTheParent() {
        open(new class_433());
        class_437 pause = screen();
        key(294);
        class_437 menu = screen();
        click("Hotkeys");
        assertInstanceOf(class_6599.class, screen());
        // The key-binds screen lists MCM's open-menu binding with code 294.
        assertTrue(texts().contains("key.mcm.open_menu: 294"));
        click("Done");
        // Done returns to the same menu instance, not to a new one.
        assertSame(menu, screen());
        // The menu the player comes back to still works: MCM's quick settings show their controls.
        clickEntry("MCM");
        click("Quick settings");
        assertTrue(find("On").isPresent(), "MCM's quick-settings toggles after coming back");
        click("Back");
        // Back on the menu returns to the screen the menu was opened from.
        assertSame(pause, screen());
    }
}
