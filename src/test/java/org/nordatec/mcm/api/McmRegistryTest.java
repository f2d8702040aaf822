/*
 * Registers options for a mod whose section already exists in config/mcm.json, applies the stored
 * values and checks that each one is sanitized before it reaches the option's change callback. It
 * then sets out-of-range values, saves, and reads the file back. All four main options add to one
 * changes list, so the list's order is the order the callbacks ran in. The store is the shared
 * McmConfigStore.INSTANCE, and the test writes and reads its file below the folder set in
 * useGameDir.
 */
package org.nordatec.mcm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordatec.mcm.config.McmConfigStore;

class McmRegistryTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void useGameDir() {
        // Set once, before the test touches the store; the test writes config/mcm.json below this
        // folder and later reads it back from there.
        System.setProperty("stub.gameDir", gameDir.toString());
    }

    @Test
    void anotherModsOptionsAreStoredSanitizedAndReachOnChanged() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // example.main holds values that need fixing: a padded eight-letter name, a mode matching
        // no choice, and a count above 10; example.extra and the top-level flat are plain values,
        // not objects.
        Files.writeString(gameDir.resolve("config/mcm.json"),
            "{\"example\":{\"main\":{\"name\":\"  abcdefgh \",\"mode\":\"unknown\",\"count\":99,\"on\":true},\"extra\":7},\"flat\":\"x\"}");
        List<Object> changes = new ArrayList<>();
        McmRegistry.CategoryDefinition category = McmRegistry.registerMod("example", class_2561.method_43470("Example"),
            class_2561.method_43470("")).category("main", class_2561.method_43470("Main"), class_2561.method_43470(""));
        McmRegistry.StringOption name = category.stringOption("name", class_2561.method_43470("Name"),
            class_2561.method_43470(""), "x", 5, changes::add);
        McmRegistry.ChoiceOption mode = category.choiceOption("mode", class_2561.method_43470("Mode"),
            class_2561.method_43470(""), "low", List.of("low", "high"), changes::add);
        McmRegistry.IntegerOption count = category.integerOption("count", class_2561.method_43470("Count"),
            class_2561.method_43470(""), 5, 0, 10, 1, changes::add);
        McmRegistry.BooleanOption on = category.booleanOption("on", class_2561.method_43470("On"),
            class_2561.method_43470(""), false, changes::add);

        // Values that are not sections, under a category id and a mod id, leave the defaults.
        McmRegistry.BooleanOption extra = McmRegistry.getMod("example").orElseThrow().category("extra", class_2561.method_43470("Extra"),
            class_2561.method_43470("")).booleanOption("more", class_2561.method_43470("More"), class_2561.method_43470(""), true, null);
        McmRegistry.IntegerOption flat = McmRegistry.registerMod("flat", class_2561.method_43470("Flat"), class_2561.method_43470(""))
            .category("main", class_2561.method_43470("Main"), class_2561.method_43470(""))
            .integerOption("size", class_2561.method_43470("Size"), class_2561.method_43470(""), 3, 0, 9, 1, null);

        McmConfigStore.INSTANCE.applyRegisteredValues();
        // Trace: "  abcdefgh " trimmed and cut to the limit of 5 gives "abcde"; "unknown" is
        // neither low nor high, so the default "low" is reported even though it equals the
        // default; 99 is clamped to the maximum 10; true passes as stored.
        assertEquals(List.of("abcde", "low", 10, true), changes);
        // Both options keep their defaults, true and 3, because their stored values are not
        // objects.
        assertEquals(List.of(true, 3), List.of(McmConfigStore.INSTANCE.get(extra), McmConfigStore.INSTANCE.get(flat)));

        // -4 lies below the minimum 0, and " high " matches a choice only once trimmed, so the
        // callbacks receive 0 and "high" at positions 4 and 5, and the saved file holds the same
        // values.
        McmConfigStore.INSTANCE.set(count, -4);
        McmConfigStore.INSTANCE.set(mode, " high ");
        McmConfigStore.INSTANCE.save();
        assertEquals(List.of(0, "high"), changes.subList(4, 6));
        JsonObject stored = JsonParser.parseString(Files.readString(gameDir.resolve("config/mcm.json")))
            .getAsJsonObject().getAsJsonObject("example").getAsJsonObject("main");
        assertEquals(0, stored.get("count").getAsInt());
        assertEquals("high", stored.get("mode").getAsString());
        // The values sanitized at load time are still in the store after the save.
        assertEquals("abcde", McmConfigStore.INSTANCE.get(name));
        assertEquals(true, McmConfigStore.INSTANCE.get(on));
    }
}
