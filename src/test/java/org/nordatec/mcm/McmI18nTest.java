/*
 * Checks that McmI18n picks its table from Mcm.LANGUAGE in McmConfigStore, including fallback for
 * unknown codes and keys.
 */
package org.nordatec.mcm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordatec.mcm.config.McmConfigStore;

class McmI18nTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void useGameDir() {
        // This must be set before McmConfigStore or the loader stub is first used, so the store
        // lives in the temporary folder.
        System.setProperty("stub.gameDir", gameDir.toString());
    }

    @Test
    void languageOptionSwitchesTheTables() {
        // With no language stored, German text comes back.
        assertEquals("Speichern", McmI18n.translate("mcm.action.save"));
        McmConfigStore.INSTANCE.set(Mcm.LANGUAGE, "en_us");
        assertEquals("Save", McmI18n.translate("mcm.action.save"));
        assertEquals("Updates available: Modrinth 2.0, CurseForge 3",
            McmI18n.translate("mcm.update.available_both", class_2561.method_43470("2.0"), 3));
        // An unsupported code falls back to the German table.
        McmConfigStore.INSTANCE.set(Mcm.LANGUAGE, "ru_ru");
        assertEquals("Speichern", McmI18n.translate("mcm.action.save"));
        // An unknown key is returned as it stands.
        assertEquals("mcm.no.such.key", McmI18n.translate("mcm.no.such.key"));
    }
}
