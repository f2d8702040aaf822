// Stand-in for Minecraft's translatable text content (class_2588): key and arguments. "mcm.*" keys show the key
// (MCM translates those itself); a few game keys show the game's English words.
package net.minecraft;

import java.util.Map;

public record class_2588(String method_11022, Object[] method_11023) implements class_2561.Content {
    private static final Map<String, String> ENGLISH = Map.ofEntries(
        Map.entry("menu.singleplayer", "Singleplayer"),
        Map.entry("menu.multiplayer", "Multiplayer"),
        Map.entry("menu.options", "Options..."),
        Map.entry("menu.game", "Game Menu"),
        Map.entry("menu.returnToGame", "Back to Game"),
        Map.entry("menu.returnToMenu", "Save and Quit to Title"),
        Map.entry("options.language", "Language..."),
        Map.entry("options.accessibility", "Accessibility Settings..."),
        Map.entry("controls.keybinds.title", "Key Binds"),
        Map.entry("gui.back", "Back"),
        Map.entry("gui.cancel", "Cancel"),
        Map.entry("gui.done", "Done"));

    @Override
    public String string() {
        if (this.method_11022.startsWith("mcm.")) {
            return this.method_11022;
        }
        String format = ENGLISH.getOrDefault(this.method_11022, this.method_11022);
        return this.method_11023.length == 0 ? format : String.format(format, this.method_11023);
    }
}
