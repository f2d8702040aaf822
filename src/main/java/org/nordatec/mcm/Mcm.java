/*
 * Registers the mod's own settings through McmRegistry when the class loads, checks at startup
 * that the phoenix_core mod is installed at a high enough version, then has McmConfigStore load
 * and apply stored values. The static fields form a tree: SELF_MOD owns three categories, and each
 * category owns its options. The public getters read the current value from McmConfigStore on each
 * call. The color getters pass stored strings through sanitizeHexColor and parseHexColor, so
 * malformed text falls back to defaults instead of failing.
 */
package org.nordatec.mcm;

import java.util.List;
import java.util.Optional;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import org.nordatec.mcm.api.McmRegistry;
import org.nordatec.mcm.config.McmConfigStore;
import org.nordatec.mcm.service.McmModService;

public class Mcm implements ModInitializer {
    public static final String MOD_ID = "mcm";
    private static final String PHOENIX_CORE_MOD_ID = "phoenix_core";
    private static final String REQUIRED_PHOENIX_CORE_VERSION = "0.0.4_1-pre";

    /**
     * Static initializers run top to bottom when the class loads. SELF_MOD must stay above the
     * categories built from it, and each category must stay above the options built from it.
     */
    private static final McmRegistry.ModDefinition SELF_MOD = McmRegistry.registerMod(
        MOD_ID,
        class_2561.method_43471("mcm.mod.title"),
        class_2561.method_43471("mcm.mod.description")
    );

    private static final McmRegistry.CategoryDefinition GENERAL_CATEGORY = SELF_MOD.category(
        "general",
        class_2561.method_43471("mcm.category.general"),
        class_2561.method_43471("mcm.category.general.description")
    );

    private static final McmRegistry.CategoryDefinition INTERFACE_CATEGORY = SELF_MOD.category(
        "interface",
        class_2561.method_43471("mcm.category.interface"),
        class_2561.method_43471("mcm.category.interface.description")
    );

    private static final McmRegistry.CategoryDefinition EDITOR_CATEGORY = SELF_MOD.category(
        "editor",
        class_2561.method_43471("mcm.category.editor"),
        class_2561.method_43471("mcm.category.editor.description")
    );

    /**
     * The change callbacks here and below are empty, so nothing reacts at the moment a value
     * changes. Code sees a setting only through the getters further down, which query
     * McmConfigStore on every call.
     */
    public static final McmRegistry.BooleanOption SHOW_PAUSE_BUTTON = GENERAL_CATEGORY.booleanOption(
        "show_pause_button",
        class_2561.method_43471("mcm.option.show_pause_button"),
        class_2561.method_43471("mcm.option.show_pause_button.description"),
        true,
        value -> {
        }
    );

    public static final McmRegistry.BooleanOption SHOW_DESCRIPTIONS = INTERFACE_CATEGORY.booleanOption(
        "show_descriptions",
        class_2561.method_43471("mcm.option.show_descriptions"),
        class_2561.method_43471("mcm.option.show_descriptions.description"),
        true,
        value -> {
        }
    );

    public static final McmRegistry.BooleanOption TRANSPARENT_BACKGROUND = INTERFACE_CATEGORY.booleanOption(
        "transparent_background",
        class_2561.method_43471("mcm.option.transparent_background"),
        class_2561.method_43471("mcm.option.transparent_background.description"),
        false,
        value -> {
        }
    );

    public static final McmRegistry.BooleanOption SHOW_MOD_IDS_IN_LIST = INTERFACE_CATEGORY.booleanOption(
        "show_mod_ids_in_list",
        class_2561.method_43471("mcm.option.show_mod_ids_in_list"),
        class_2561.method_43471("mcm.option.show_mod_ids_in_list.description"),
        true,
        value -> {
        }
    );

    public static final McmRegistry.BooleanOption SHOW_SETTING_SOURCES = INTERFACE_CATEGORY.booleanOption(
        "show_setting_sources",
        class_2561.method_43471("mcm.option.show_setting_sources"),
        class_2561.method_43471("mcm.option.show_setting_sources.description"),
        true,
        value -> {
        }
    );

    public static final McmRegistry.BooleanOption COMPACT_QUICK_SETTINGS = INTERFACE_CATEGORY.booleanOption(
        "compact_quick_settings",
        class_2561.method_43471("mcm.option.compact_quick_settings"),
        class_2561.method_43471("mcm.option.compact_quick_settings.description"),
        false,
        value -> {
        }
    );

    public static final McmRegistry.BooleanOption SHOW_TEXT_EDITOR_TAB = INTERFACE_CATEGORY.booleanOption(
        "show_text_editor_tab",
        class_2561.method_43471("mcm.option.show_text_editor_tab"),
        class_2561.method_43471("mcm.option.show_text_editor_tab.description"),
        false,
        value -> {
        }
    );

    public static final McmRegistry.BooleanOption SHOW_SCOPE_BUTTON = INTERFACE_CATEGORY.booleanOption(
        "show_scope_button",
        class_2561.method_43471("mcm.option.show_scope_button"),
        class_2561.method_43471("mcm.option.show_scope_button.description"),
        false,
        value -> {
        }
    );

    /**
     * The 7 passed with each color default equals the length of these defaults, a # plus six hex
     * digits. That is also the only form sanitizeHexColor accepts later.
     */
    public static final McmRegistry.StringOption MENU_BORDER_COLOR = INTERFACE_CATEGORY.stringOption(
        "menu_border_color",
        class_2561.method_43471("mcm.option.menu_border_color"),
        class_2561.method_43471("mcm.option.menu_border_color.description"),
        "#8E2C38",
        7,
        value -> {
        }
    );

    public static final McmRegistry.StringOption BUTTON_COLOR = INTERFACE_CATEGORY.stringOption(
        "button_color",
        class_2561.method_43471("mcm.option.button_color"),
        class_2561.method_43471("mcm.option.button_color.description"),
        "#18090C",
        7,
        value -> {
        }
    );

    public static final McmRegistry.StringOption BACKGROUND_COLOR = INTERFACE_CATEGORY.stringOption(
        "background_color",
        class_2561.method_43471("mcm.option.background_color"),
        class_2561.method_43471("mcm.option.background_color.description"),
        "#000000",
        7,
        value -> {
        }
    );

    public static final McmRegistry.StringOption SCROLLBAR_BORDER_COLOR = INTERFACE_CATEGORY.stringOption(
        "scrollbar_border_color",
        class_2561.method_43471("mcm.option.scrollbar_border_color"),
        class_2561.method_43471("mcm.option.scrollbar_border_color.description"),
        "#C84B59",
        7,
        value -> {
        }
    );

    public static final McmRegistry.StringOption TEXT_COLOR = INTERFACE_CATEGORY.stringOption(
        "text_color",
        class_2561.method_43471("mcm.option.text_color"),
        class_2561.method_43471("mcm.option.text_color.description"),
        "#FFFFFF",
        7,
        value -> {
        }
    );

    public static final McmRegistry.StringOption SELECTED_MOD_COLOR = INTERFACE_CATEGORY.stringOption(
        "selected_mod_color",
        class_2561.method_43471("mcm.option.selected_mod_color"),
        class_2561.method_43471("mcm.option.selected_mod_color.description"),
        "#18090C",
        7,
        value -> {
        }
    );

    /**
     * languageCode falls back to de_de when the stored value is blank or not in this list. McmI18n
     * loads only de_de and en_us, so the other codes are served the de_de strings.
     */
    public static final McmRegistry.ChoiceOption LANGUAGE = GENERAL_CATEGORY.choiceOption(
        "language",
        class_2561.method_43471("mcm.option.language"),
        class_2561.method_43471("mcm.option.language.description"),
        "de_de",
        List.of("de_de", "en_us", "ru_ru", "ja_jp", "zh_cn", "ko_kr", "uk_ua"),
        value -> {
        }
    );

    public static final McmRegistry.BooleanOption ENABLE_ADVANCED_EDITOR = EDITOR_CATEGORY.booleanOption(
        "enable_advanced_editor",
        class_2561.method_43471("mcm.option.enable_advanced_editor"),
        class_2561.method_43471("mcm.option.enable_advanced_editor.description"),
        true,
        value -> {
        }
    );

    /**
     * The scope is stored as its id string and turned back into a ConfigScope by fromId in
     * configScope.
     */
    public static final McmRegistry.ChoiceOption CONFIG_SCOPE = EDITOR_CATEGORY.choiceOption(
        "config_scope",
        class_2561.method_43471("mcm.option.config_scope"),
        class_2561.method_43471("mcm.option.config_scope.description"),
        McmModService.ConfigScope.GENERAL.id(),
        List.of(
            McmModService.ConfigScope.GENERAL.id(),
            McmModService.ConfigScope.CLIENT.id(),
            McmModService.ConfigScope.SERVER.id()
        ),
        value -> {
        }
    );

    @Override
    public void onInitialize() {
        // The version check runs first, so a missing or too old phoenix_core stops startup with an
        // exception before McmConfigStore is touched. Every option field above is already
        // registered by then, because static initialization of this class completes before
        // onInitialize can run.
        verifyPhoenixCoreVersion();
        McmConfigStore.INSTANCE.load();
        McmConfigStore.INSTANCE.applyRegisteredValues();
    }

    private static void verifyPhoenixCoreVersion() {
        // An absent mod gives an empty Optional. Otherwise the version text comes from that mod's
        // metadata via getFriendlyString.
        Optional<String> installedVersion = FabricLoader.getInstance().getModContainer(PHOENIX_CORE_MOD_ID)
            .map(mod -> mod.getMetadata().getVersion().getFriendlyString());

        // Example: installed 0.0.5 gives [0,0,5] against [0,0,4,1] and passes at the third part.
        // Installed 0.0.4 gives [0,0,4]; its missing fourth part counts as 0, and 0 < 1 throws.
        // Text such as _ or -pre is ignored, so 0.0.4_1 compares equal to the requirement and
        // passes.
        if (installedVersion.isEmpty() || compareVersionNumbers(installedVersion.get(), REQUIRED_PHOENIX_CORE_VERSION) < 0) {
            throw new IllegalStateException("MCM requires Phoenix Core 0.0.4_1-pre or newer.");
        }
    }

    // Compares the numeric parts of both versions in order; missing parts count as 0.
    private static int compareVersionNumbers(String installed, String required) {
        List<Integer> installedNumbers = extractVersionNumbers(installed);
        List<Integer> requiredNumbers = extractVersionNumbers(required);

        // Looping to the longer length lets trailing parts decide. For example, 1.2 against 1.2.0
        // returns 0, while 1.2 against 1.2.1 returns a negative value.
        int length = Math.max(installedNumbers.size(), requiredNumbers.size());

        for (int index = 0; index < length; index++) {
            int installedNumber = index < installedNumbers.size() ? installedNumbers.get(index) : 0;
            int requiredNumber = index < requiredNumbers.size() ? requiredNumbers.get(index) : 0;

            if (installedNumber != requiredNumber) {
                return Integer.compare(installedNumber, requiredNumber);
            }
        }

        // This is reached only when every part matches, including the zero-padded ones.
        return 0;
    }

    private static List<Integer> extractVersionNumbers(String version) {
        // Each run of digits becomes one number, in order of appearance, so 0.0.4_1-pre yields [0,
        // 0, 4, 1]. A version with no digits yields an empty list, which compares as all zeros. A
        // digit run too large for int makes Integer.parseInt throw NumberFormatException, which
        // escapes verifyPhoenixCoreVersion and onInitialize.
        return Pattern.compile("\\d+")
            .matcher(version)
            .results()
            .map(MatchResult::group)
            .map(Integer::parseInt)
            .toList();
    }

    public static boolean showPauseButton() {
        return McmConfigStore.INSTANCE.get(SHOW_PAUSE_BUTTON);
    }

    public static boolean showDescriptions() {
        return McmConfigStore.INSTANCE.get(SHOW_DESCRIPTIONS);
    }

    public static String menuTitle() {
        return "§4MCM §f- §5Mod Configuration Menu";
    }

    public static int optionColumnWidth() {
        return 140;
    }

    public static boolean transparentBackground() {
        return McmConfigStore.INSTANCE.get(TRANSPARENT_BACKGROUND);
    }

    public static boolean showModIdsInList() {
        return McmConfigStore.INSTANCE.get(SHOW_MOD_IDS_IN_LIST);
    }

    public static boolean showSettingSources() {
        return McmConfigStore.INSTANCE.get(SHOW_SETTING_SOURCES);
    }

    public static boolean compactQuickSettings() {
        return McmConfigStore.INSTANCE.get(COMPACT_QUICK_SETTINGS);
    }

    public static boolean showTextEditorTab() {
        return McmConfigStore.INSTANCE.get(SHOW_TEXT_EDITOR_TAB);
    }

    public static boolean showScopeButton() {
        return McmConfigStore.INSTANCE.get(SHOW_SCOPE_BUTTON);
    }

    public static int quickSettingRowHeight() {
        // Rows are 30 high when compact quick settings are on and 38 otherwise. The setting is
        // read fresh on each call.
        return compactQuickSettings() ? 30 : 38;
    }

    public static boolean advancedEditorEnabled() {
        return McmConfigStore.INSTANCE.get(ENABLE_ADVANCED_EDITOR);
    }

    public static String languageCode() {
        // Example: a stored fr_fr or an empty value both return de_de, and a stored en_us is
        // returned as is.
        String configuredLanguage = McmConfigStore.INSTANCE.get(LANGUAGE);
        if (configuredLanguage == null || configuredLanguage.isBlank()) {
            return LANGUAGE.defaultValue();
        }
        return LANGUAGE.choices().contains(configuredLanguage) ? configuredLanguage : LANGUAGE.defaultValue();
    }

    public static McmModService.ConfigScope configScope() {
        return McmModService.ConfigScope.fromId(McmConfigStore.INSTANCE.get(CONFIG_SCOPE));
    }

    public static void setConfigScope(McmModService.ConfigScope scope) {
        // save is called right after each set, so callers of this method need no separate save
        // step.
        McmConfigStore.INSTANCE.set(CONFIG_SCOPE, scope.id());
        McmConfigStore.INSTANCE.save();
    }

    public static void cycleConfigScope() {
        // Reads the current scope, takes ConfigScope.next() and stores it through setConfigScope,
        // which also saves.
        setConfigScope(configScope().next());
    }

    public static String menuBorderColorHex() {
        // Each hex getter returns an upper-case #RRGGBB string. When the stored text is malformed,
        // it falls back to that option's own default.
        return sanitizeHexColor(McmConfigStore.INSTANCE.get(MENU_BORDER_COLOR), MENU_BORDER_COLOR.defaultValue());
    }

    public static String buttonColorHex() {
        return sanitizeHexColor(McmConfigStore.INSTANCE.get(BUTTON_COLOR), BUTTON_COLOR.defaultValue());
    }

    public static String backgroundColorHex() {
        return sanitizeHexColor(McmConfigStore.INSTANCE.get(BACKGROUND_COLOR), BACKGROUND_COLOR.defaultValue());
    }

    public static String scrollbarBorderColorHex() {
        return sanitizeHexColor(McmConfigStore.INSTANCE.get(SCROLLBAR_BORDER_COLOR), SCROLLBAR_BORDER_COLOR.defaultValue());
    }

    public static String textColorHex() {
        return sanitizeHexColor(McmConfigStore.INSTANCE.get(TEXT_COLOR), TEXT_COLOR.defaultValue());
    }

    public static String selectedModColorHex() {
        return sanitizeHexColor(McmConfigStore.INSTANCE.get(SELECTED_MOD_COLOR), SELECTED_MOD_COLOR.defaultValue());
    }

    public static int menuBorderColor() {
        // Each int fallback is the option default with 0xFF in the top byte. Its low 24 bits also
        // become the text fallback inside parseHexColor.
        return parseHexColor(menuBorderColorHex(), 0xFF8E2C38);
    }

    public static int buttonColor() {
        return parseHexColor(buttonColorHex(), 0xFF18090C);
    }

    public static int backgroundColor() {
        return parseHexColor(backgroundColorHex(), 0xFF000000);
    }

    public static int scrollbarBorderColor() {
        return parseHexColor(scrollbarBorderColorHex(), 0xFFC84B59);
    }

    public static int textColor() {
        return parseHexColor(textColorHex(), 0xFFFFFFFF);
    }

    public static int selectedModColor() {
        return parseHexColor(selectedModColorHex(), 0xFF18090C);
    }

    public static String sanitizeHexColor(String color, String fallback) {
        // null becomes an empty string, which gains a # and then fails the pattern, so fallback is
        // returned. Example: " 8e2c38 " trims to 8e2c38, gains a #, matches and returns #8E2C38.
        // #8E2C3 and #8E2C38FF fail the six-digit pattern and return fallback unchanged.
        String value = color == null ? "" : color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }

        return value.matches("#[0-9a-fA-F]{6}") ? value.toUpperCase() : fallback;
    }

    private static int parseHexColor(String color, int fallback) {
        // The int fallback is turned into text by masking off the top byte and printing six
        // upper-case hex digits, so 0xFF18090C becomes #18090C. The stored string then passes
        // through the same sanitizer before parsing.
        String value = sanitizeHexColor(color, String.format("#%06X", fallback & 0x00FFFFFF));

        try {
            // Six hex digits parse to at most 0xFFFFFF, so OR-ing in 0xFF000000 fills the top
            // byte. For example, #8E2C38 becomes 0xFF8E2C38.
            return 0xFF000000 | Integer.parseInt(value.substring(1), 16);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
