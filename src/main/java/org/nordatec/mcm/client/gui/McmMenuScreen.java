package org.nordatec.mcm.client.gui;
import java.net.http.HttpClient;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7529;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;
import org.phoenix_core.client.color.HexColorPickerWidget;

@Environment(EnvType.CLIENT)
public class McmMenuScreen extends class_437 {
    @Environment(EnvType.CLIENT)
    private enum ViewMode {
        QUICK,
        INFO,
        TEXT
    }

    @Environment(EnvType.CLIENT)
    private enum InfoPaneMode {
        DESCRIPTION,
        CHANGELOG
    }

    @Environment(EnvType.CLIENT)
    private enum UpdateSource {
        NONE,
        MODRINTH,
        CURSEFORGE
    }

    @Environment(EnvType.CLIENT)
    private enum ColorTarget {
        BORDER("mcm.settings.color.border"),
        BUTTON("mcm.settings.color.button"),
        BACKGROUND("mcm.settings.color.background"),
        SCROLLBAR("mcm.settings.color.scrollbar"),
        TEXT("mcm.settings.color.text"),
        SELECTED_MOD("mcm.settings.color.selected_mod");

        private final String key;

        ColorTarget(String key) {
            this.key = key;
        }

        /**
         * Each call resolves the key through McmI18n anew.
         */
        class_2561 label() {
            return McmI18n.component(this.key);
        }
    }

    /**
     * -1 sets all 32 bits, so in ARGB it is 0xFFFFFFFF, fully opaque white.
     */
    private static final int OPAQUE_WHITE = -1;
    private static final Duration UPDATE_CONNECT_TIMEOUT = Duration.ofSeconds(4);
    private static final Duration UPDATE_REQUEST_TIMEOUT = Duration.ofSeconds(7);
    /**
     * The connect timeout bounds only connection setup. The longer request timeout is a separate
     * limit applied per request. NORMAL redirects are followed except from HTTPS to HTTP.
     */
    private static final HttpClient UPDATE_CLIENT = HttpClient.newBuilder()
            .connectTimeout(UPDATE_CONNECT_TIMEOUT)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * Six daemon threads are shared by every screen instance, so at most six checks run at once
     * and unfinished checks never keep the JVM alive on exit.
     */
    private static final ExecutorService UPDATE_EXECUTOR = Executors.newFixedThreadPool(6, runnable -> {
        Thread thread = new Thread(runnable, "MCM Update Check");
        thread.setDaemon(true);
        return thread;
    });
    private static final class_2960 WATERMARK_TEXTURE = class_2960.method_60655("mcm", "textures/gui/watermark.gif");
    private static final class_2960 WATERMARK_ICON_TEXTURE = class_2960.method_60655("mcm", "textures/gui/watermark.png");
    private static final class_2960 MODRINTH_TEXTURE = class_2960.method_60655("mcm", "textures/gui/modrinth.png");
    private static final class_2960 CURSEFORGE_TEXTURE = class_2960.method_60655("mcm", "textures/gui/curseforge.png");
    private static final class_2960 UPDATE_TEXTURE = class_2960.method_60655("mcm", "textures/gui/update.png");
    private static final class_2960 SETTINGS_TEXTURE = class_2960.method_60655("mcm", "textures/gui/settings.png");

    /**
     * These maps are static and concurrent, so results outlive one opened screen and can be
     * written from the update threads while the screen reads them.
     */
    private static final Map<String, String> GLOBAL_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_MODRINTH_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_CURSEFORGE_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, Set<UpdateSource>> GLOBAL_UPDATE_SOURCES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_MODRINTH_PAGE_LINKS = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_CURSEFORGE_PAGE_LINKS = new ConcurrentHashMap<>();
    private static final Map<String, Long> UPDATE_REQUEST_IDS = new ConcurrentHashMap<>();
    /**
     * Hands out unique, increasing request ids without a lock.
     */
    private static final AtomicLong UPDATE_REQUEST_SEQUENCE = new AtomicLong();
    /**
     * A concurrent key set: add() returns true for only one caller per key, even under races.
     */
    private static final Set<String> UPDATE_CHECKS_STARTED = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> MODRINTH_ICON_BYTES = new ConcurrentHashMap<>();
    private static final Set<String> MODRINTH_ICON_REQUESTS = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> MODRINTH_DESCRIPTIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> MODRINTH_CHANGELOGS = new ConcurrentHashMap<>();
    private static final Set<String> MODRINTH_DESCRIPTION_REQUESTS = ConcurrentHashMap.newKeySet();
    private static final Set<String> MODRINTH_CHANGELOG_REQUESTS = ConcurrentHashMap.newKeySet();
    /**
     * The accents are plain RGB with a zero alpha byte. Unlike the 0xFF-prefixed marks below, they
     * need an alpha added if the draw call reads ARGB.
     */
    private static final int ACCENT_AQUA = 0x66D9EF;
    private static final int ACCENT_BLUE = 0x7FB8FF;
    private static final int ACCENT_GOLD = 0xF4BF75;
    private static final int ACCENT_GREEN = 0xA6E22E;
    private static final int ACCENT_GRAY = 0x9CA3AF;
    private static final int LEFT_PANEL_X = 20;
    private static final int LEFT_PANEL_WIDTH = 250;
    private static final int TITLE_Y = 12;
    private static final int SUBTITLE_Y = 28;
    private static final int TOP_Y = 48;
    private static final int FILTER_CONTROL_HEIGHT = 20;
    private static final int FILTER_CONTROL_GAP = 6;
    private static final int LIST_TOP = 76;
    private static final int LIST_BOTTOM_MARGIN = 48;
    private static final int RIGHT_CONTENT_TOP = 178;
    private static final int MOD_HEADER_TOP = 74;
    private static final int DESCRIPTION_LABEL_Y = 134;
    private static final int DESCRIPTION_PANE_Y = 150;
    private static final int QUICK_ROW_HEIGHT = 36;
    private static final int FILTER_DROPDOWN_ROW_HEIGHT = 18;
    /**
     * Alpha 0x66 is 102 of 255, about 40% opacity. This is the same value as SEPARATOR_GRAY.
     */
    private static final int QUICK_SEPARATOR_COLOR = 0x665F646B;
    private static final int SEPARATOR_GRAY = 0x665F646B;
    private static final int QUICK_CONTROL_HEIGHT = 20;
    private static final int QUICK_SCROLL_STEP = 3;
    private static final int QUICK_SCROLLBAR_WIDTH = 7;
    private static final int SOURCE_ICON_SIZE = 16;
    /**
     * These marks carry a 0xFF alpha byte, so they draw fully opaque.
     */
    private static final int UPDATE_MARK_MODRINTH = 0xFF58D36B;
    private static final int UPDATE_MARK_CURSEFORGE = 0xFFFFA23A;
    private static final int COLOR_PICKER_WIDTH = 360;
    private static final int COLOR_PICKER_HEIGHT = 92;
    private static final int COLOR_POPUP_HORIZONTAL_PADDING = 18;
    private static final int COLOR_POPUP_TOP_PADDING = 38;
    private static final int COLOR_POPUP_ACTION_GAP = 16;
    private static final int COLOR_POPUP_BOTTOM_PADDING = 8;
    /**
     * Case-insensitive. Captures the quoted value of a displayName, fileName or name key. The
     * capture runs up to the next double quote.
     */
    private static final Pattern CURSEFORGE_FILE_PATTERN = Pattern.compile("(?i)\"(?:displayName|fileName|name)\"\\s*:\\s*\"([^\"]+)\"");
    /**
     * Matches one tag at a time, from a "<" to the nearest ">". Text between tags is not matched.
     */
    private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<[^>]+>");
    private final class_437 parent;
    private final List<McmModService.DiscoveredMod> allMods = new ArrayList<>();
    private final List<McmModService.DiscoveredMod> filteredMods = new ArrayList<>();
    private final List<EffectFilter> availableFilters = new ArrayList<>();
    /**
     * EnumMap needs EffectFilter to be an enum. It iterates in the enum's declaration order.
     */
    private final Map<EffectFilter, Integer> filterCounts = new EnumMap<>(EffectFilter.class);
    /**
     * Insertion order is kept, so iteration follows the order in which mods were recorded.
     */
    private final Map<String, EffectFilter> modFilters = new LinkedHashMap<>();
    private final List<class_4185> quickToggleButtons = new ArrayList<>();
    private final List<class_342> quickValueEditors = new ArrayList<>();
    private final List<class_4185> quickApplyButtons = new ArrayList<>();
    private class_342 searchBox;
    private class_4185 filterButton;
    private ModListWidget modListWidget;
    private McmModService.DiscoveredMod selectedMod;
    private EffectFilter activeFilter = EffectFilter.ALL;
    private boolean filterDropdownOpen;
    private boolean scopeDropdownOpen;
    private int filterX;
    private int filterWidth;
    private ViewMode viewMode = ViewMode.INFO;
    private class_4185 quickTabButton;
    private class_4185 infoTabButton;
    private class_4185 textTabButton;
    private class_4185 scopeButton;
    private class_4185 quickPrevPageButton;
    private class_4185 quickNextPageButton;
    private class_4185 filePrevButton;
    private class_4185 fileNextButton;
    private class_4185 reloadButton;
    private class_4185 saveButton;
    private class_4185 hotkeysButton;
    private class_4185 websiteButton;
    private class_4185 updateButton;
    private class_4185 updateAllButton;
    private class_4185 issuesButton;
    private class_4185 settingsButton;
    private class_4185 settingsTextEditorButton;
    private class_4185 settingsScopeButton;
    private class_4185 settingsBorderColorButton;
    private class_4185 settingsButtonColorButton;
    private class_4185 settingsBackgroundColorButton;
    private class_4185 settingsScrollbarColorButton;
    private class_4185 settingsTextColorButton;
    private class_4185 settingsSelectedModColorButton;
    private HexColorPickerWidget colorPickerWidget;
    private class_4185 colorApplyButton;
    private class_4185 colorCancelButton;
    private class_4185 infoToggleButton;
    private boolean settingsPopupOpen;
    private boolean colorPopupOpen;
    private ColorTarget activeColorTarget = ColorTarget.BORDER;
    private String pendingColorHex = "#FFFFFF";
    private InfoPaneMode infoPaneMode = InfoPaneMode.DESCRIPTION;
    private class_7529 editor;
    private final List<McmModService.QuickSettingEntry> quickEntries = new ArrayList<>();
    /**
     * Per-instance and concurrent, so icon results can be stored from other threads.
     */
    private final Map<String, class_2960> iconTextures = new ConcurrentHashMap<>();
    private final Map<String, Boolean> iconFailures = new ConcurrentHashMap<>();
    private int quickScrollOffset;
    /**
     * -1 means no quick-setting choice dropdown is open. Otherwise the value is an index into the
     * quick entries.
     */
    private int quickChoiceDropdownEntry = -1;
    /**
     * A starting value used until a layout pass replaces it.
     */
    private int quickVisibleRows = 5;
    private int fileIndex;
    /**
     * Starts as empty text, so nothing is shown until a status is set.
     */
    private class_2561 status = class_2561.method_43473();

    public McmMenuScreen(class_437 parent) {
        super(class_2561.method_43470(Mcm.menuTitle()));
        this.parent = parent;
    }
}
