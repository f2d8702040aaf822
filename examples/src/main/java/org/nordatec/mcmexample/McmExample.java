/*
 * Declares one MCM mod with a single category holding a boolean, an integer, a string and a choice
 * option, each reporting changes through changed. It also registers two key bindings and, on
 * client start, creates its own JSON config file if it is missing. A tick handler then turns key
 * presses into the category screen for MOD or the mod screen for the entry McmModService finds
 * under MOD_ID.
 */
package org.nordatec.mcmexample;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.nordatec.mcm.api.McmRegistry;
import org.nordatec.mcm.client.gui.McmCategoryScreen;
import org.nordatec.mcm.client.gui.McmModScreen;
import org.nordatec.mcm.service.McmModService;

/**
 * An example of another mod using MCM: it declares one option of each kind through McmRegistry, keeps a
 * JSON config file of its own, and opens MCM's category screen (F6) and mod screen (F7).
 */
public class McmExample implements ClientModInitializer {
    public static final String MOD_ID = "mcm_example";

    /**
     * Static fields initialize in textual order, so MOD must come before MAIN, and MAIN before the
     * options it creates.
     */
    private static final McmRegistry.ModDefinition MOD = McmRegistry.registerMod(MOD_ID,
        class_2561.method_43470("MCM Example"), class_2561.method_43470("Options declared through MCM's API."));
    private static final McmRegistry.CategoryDefinition MAIN = MOD.category("main",
        class_2561.method_43470("Main"), class_2561.method_43470("The example's options."));

    /**
     * McmConfigStore calls this callback when the value is set, so each change made on a screen
     * prints one line.
     */
    public static final McmRegistry.BooleanOption ENABLED = MAIN.booleanOption("enabled",
        class_2561.method_43470("Enabled"), class_2561.method_43470("Turns the example on."), true,
        value -> changed("enabled", value));
    public static final McmRegistry.IntegerOption RADIUS = MAIN.integerOption("radius",
        class_2561.method_43470("Radius"), class_2561.method_43470("A number from 1 to 32."), 8, 1, 32, 1,
        value -> changed("radius", value));
    /**
     * The description names 24 as the maximum length.
     */
    public static final McmRegistry.StringOption GREETING = MAIN.stringOption("greeting",
        class_2561.method_43470("Greeting"), class_2561.method_43470("Up to 24 characters."), "Hello", 24,
        value -> changed("greeting", value));
    /**
     * Setting this through the quick settings rejects any text not in this list, so the default
     * "normal" has to be one of them.
     */
    public static final McmRegistry.ChoiceOption MODE = MAIN.choiceOption("mode",
        class_2561.method_43470("Mode"), class_2561.method_43470("easy, normal or hard."), "normal",
        List.of("easy", "normal", "hard"), value -> changed("mode", value));

    private static final class_304 OPEN_CATEGORIES = KeyBindingHelper.registerKeyBinding(new class_304(
        "key.mcm_example.categories", class_3675.class_307.field_1668, 295, class_304.class_11900.field_62556));
    private static final class_304 OPEN_MOD = KeyBindingHelper.registerKeyBinding(new class_304(
        "key.mcm_example.mod", class_3675.class_307.field_1668, 296, class_304.class_11900.field_62556));

    @Override
    public void onInitializeClient() {
        // The file is named "mcm_example.json", which normalizes to "mcm-example-json-". It starts
        // with "mcm-example-", so configFilesByMod gives it to this mod rather than to a shorter
        // id such as "mcm". Its showHud, hudScale and title values then appear as JSON quick
        // settings.
        Path configFile = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID + ".json");
        try {
            // The file is written only when it is absent, so edits survive a restart.
            if (Files.notExists(configFile)) {
                Files.createDirectories(configFile.getParent());
                Files.writeString(configFile, "{\n  \"showHud\": true,\n  \"hudScale\": 2,\n  \"title\": \"Example\"\n}\n");
            }
        } catch (IOException exception) {
            // A failed write aborts client initialization.
            throw new IllegalStateException("Cannot write " + configFile, exception);
        }

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop runs while method_1436 returns true, so several presses queued in one tick
            // open the screen once each.
            while (OPEN_CATEGORIES.method_1436()) {
                client.method_1507(new McmCategoryScreen(client.field_1755, MOD));
            }
            while (OPEN_MOD.method_1436()) {
                // Each press rediscovers every loaded mod and rewalks the config folder. If no
                // entry has MOD_ID, nothing opens.
                McmModService.discoverMods().stream()
                    .filter(mod -> mod.modId().equals(MOD_ID))
                    .findFirst()
                    .ifPresent(mod -> client.method_1507(new McmModScreen(client.field_1755, mod)));
            }
        });
    }

    private static void changed(String option, Object value) {
        System.out.println(MOD_ID + ": " + option + " = " + value);
    }
}
