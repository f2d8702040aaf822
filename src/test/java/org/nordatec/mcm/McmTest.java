/*
 * Starts Mcm against a loader stub rooted in a temporary game folder. The tests check that Mcm
 * reads the language from config/mcm.json and refuses to start without a new enough phoenix_core.
 * usePhoenixCore swaps the stub's phoenix_core entry between runs, so each onInitialize call sees
 * the version set just before it.
 */
package org.nordatec.mcm;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class McmTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void writeConfig() throws Exception {
        System.setProperty("stub.gameDir", gameDir.toString());
        Files.createDirectories(gameDir.resolve("config"));
        // The stored language is "en_us", so languageCode should report exactly that after
        // initialization.
        Files.writeString(gameDir.resolve("config/mcm.json"), "{\"mcm\":{\"general\":{\"language\":\"en_us\"}}}");
    }

    @Test
    void startsWithPhoenixCoreAndLoadsTheConfig() {
        // The stub's default phoenix_core is the minimum accepted version.
        assertEquals("0.0.4_1-pre", FabricLoader.getInstance().getModContainer("phoenix_core").orElseThrow()
            .getMetadata().getVersion().getFriendlyString());
        new Mcm().onInitialize();
        assertEquals("en_us", Mcm.languageCode());
    }

    @Test
    void phoenixCoreMissingOrOlderStopsStartup() {
        // A null version removes phoenix_core entirely. "0.0.4" and "0.0.4_0-pre" must both count
        // as older than "0.0.4_1-pre".
        for (String version : new String[] {null, "0.0.4", "0.0.3_9", "0.0.4_0-pre"}) {
            usePhoenixCore(version);
            IllegalStateException failure = assertThrows(IllegalStateException.class, () -> new Mcm().onInitialize(), version);
            assertEquals("MCM requires Phoenix Core 0.0.4_1-pre or newer.", failure.getMessage());
        }
        // "0.0.10" passing shows that versions are compared by number rather than as text.
        for (String version : new String[] {"0.0.4_2", "0.0.10", "1"}) {
            usePhoenixCore(version);
            assertDoesNotThrow(() -> new Mcm().onInitialize(), version);
        }
    }

    private static void usePhoenixCore(String version) {
        // Any earlier entry is dropped first, so only one phoenix_core is ever listed.
        FabricLoader.getInstance().getAllMods().removeIf(mod -> mod.getMetadata().getId().equals("phoenix_core"));
        if (version != null) {
            JsonObject json = new JsonObject();
            json.addProperty("id", "phoenix_core");
            json.addProperty("version", version);
            FabricLoader.getInstance().register(new ModContainer(json, null));
        }
    }
}
