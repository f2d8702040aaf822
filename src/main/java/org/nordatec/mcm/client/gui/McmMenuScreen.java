/*
 * Lists the discovered mods in a searchable, category-filtered left panel and shows the selected
 * one on the right as info, quick settings or a text editor for its config files. Every widget is
 * created in method_25426. Later changes only move, relabel and flag those widgets, and they run
 * through refreshFilteredMods, setSelectedMod and refreshRightPane. Update checks, icons,
 * descriptions and changelogs are fetched from Modrinth and CurseForge on background threads into
 * static concurrent maps that later draws read, so results outlive one opened menu. A settings
 * popup with a nested color picker writes display toggles and colors through McmConfigStore.
 */
package org.nordatec.mcm.client.gui;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_6599;
import net.minecraft.class_7529;
import net.minecraft.class_7919;
import org.joml.Matrix3x2fStack;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.config.McmConfigStore;
import org.nordatec.mcm.service.McmModService;
import org.phoenix_core.client.color.HexColor;
import org.phoenix_core.client.color.HexColorPickerWidget;

/**
 * Screen that keeps the screen it was opened from and returns to it on close. Its widgets and mod
 * lists are rebuilt by method_25426, while the static maps below are shared by every instance.
 */
@Environment(EnvType.CLIENT)
public class McmMenuScreen extends class_437 {
    /**
     * The three right-pane views. setSelectedMod and refreshRightPane move away from a view the
     * selected mod cannot show, e.g. from TEXT to QUICK when the text editor tab is off or the mod
     * has no config files in the current scope.
     */
    @Environment(EnvType.CLIENT)
    private enum ViewMode {
        QUICK,
        INFO,
        TEXT
    }

    /**
     * Picks which cache renderInfoText reads. infoToggleButton flips it and starts the matching
     * fetch through requestSelectedModrinthContent.
     */
    @Environment(EnvType.CLIENT)
    private enum InfoPaneMode {
        DESCRIPTION,
        CHANGELOG
    }

    /**
     * Platforms a finished update check can report a different version on. runUpdateCheck stores
     * sets of these per mod, and renderUpdateDot picks the dot color from them.
     */
    @Environment(EnvType.CLIENT)
    private enum UpdateSource {
        NONE,
        MODRINTH,
        CURSEFORGE
    }

    /**
     * One constant per configurable menu color. Its key is the popup title through label(), and
     * colorValue and applyColorPicker map each constant to its config entry.
     */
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
         * Looks the key up through McmI18n on every call rather than once, so the popup title
         * follows the current translations.
         */
        class_2561 label() {
            return McmI18n.component(this.key);
        }
    }

    /**
     * Fully opaque white in ARGB, used as text color for most labels and as the border of color
     * previews.
     */
    private static final int OPAQUE_WHITE = 0xFFFFFFFF;
    /**
     * Limit for opening a connection; it is set on the shared client, so it covers every request
     * below.
     */
    private static final Duration UPDATE_CONNECT_TIMEOUT = Duration.ofSeconds(4);
    /**
     * Limit for a whole exchange, set on each HttpRequest built in this class.
     */
    private static final Duration UPDATE_REQUEST_TIMEOUT = Duration.ofSeconds(7);
    /**
     * One client for every request in this class; HttpClient.Redirect.NORMAL follows redirects
     * except from https to http.
     */
    private static final HttpClient UPDATE_CLIENT = HttpClient.newBuilder()
            .connectTimeout(UPDATE_CONNECT_TIMEOUT)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * Six daemon threads run whole update checks, so up to six mods are checked at a time and
     * pending checks never keep the JVM running. Icon, description and changelog fetches and the
     * two platform lookups inside runUpdateCheck use CompletableFuture's default executor instead.
     */
    private static final ExecutorService UPDATE_EXECUTOR = Executors.newFixedThreadPool(6, runnable -> {
        Thread thread = new Thread(runnable, "MCM Update Check");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Resource ids in the mcm namespace. The .gif watermark is drawn beside the title and as the
     * thumbnail of the mod with id "mcm"; the .png one is the placeholder inside thumbnails of
     * mods without an icon.
     */
    private static final class_2960 WATERMARK_TEXTURE = class_2960.method_60655("mcm", "textures/gui/watermark.gif");
    private static final class_2960 WATERMARK_ICON_TEXTURE = class_2960.method_60655("mcm", "textures/gui/watermark.png");
    private static final class_2960 MODRINTH_TEXTURE = class_2960.method_60655("mcm", "textures/gui/modrinth.png");
    private static final class_2960 CURSEFORGE_TEXTURE = class_2960.method_60655("mcm", "textures/gui/curseforge.png");
    private static final class_2960 UPDATE_TEXTURE = class_2960.method_60655("mcm", "textures/gui/update.png");
    private static final class_2960 SETTINGS_TEXTURE = class_2960.method_60655("mcm", "textures/gui/settings.png");

    /**
     * These maps are static and concurrent, so results outlive one opened screen and can be
     * written from the update threads while the screen reads them. ConcurrentHashMap rejects null
     * keys and values, so a null mod id or label would throw.
     */
    private static final Map<String, String> GLOBAL_UPDATE_STATES = new ConcurrentHashMap<>();
    /**
     * Per-platform result text shown in the header lines "Modrinth: ..." and "CurseForge: ...";
     * renderSelectedModHeader falls back to the not-checked text for ids missing here.
     */
    private static final Map<String, String> GLOBAL_MODRINTH_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_CURSEFORGE_UPDATE_STATES = new ConcurrentHashMap<>();
    /**
     * Platforms whose version differs from the installed one. An id is absent while a check runs,
     * after a check found none and after a failure; ModEntry draws one dot per platform from this.
     */
    private static final Map<String, Set<UpdateSource>> GLOBAL_UPDATE_SOURCES = new ConcurrentHashMap<>();
    /**
     * Project page links confirmed by the network code; resolvedModrinthUrl and
     * resolvedCurseForgeUrl prefer them over links from the mod's own metadata.
     */
    private static final Map<String, String> GLOBAL_MODRINTH_PAGE_LINKS = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_CURSEFORGE_PAGE_LINKS = new ConcurrentHashMap<>();
    /**
     * Latest request id per mod. A check writes its results only while its id is still the stored
     * one, so a slower earlier check cannot overwrite the results of a newer one.
     */
    private static final Map<String, Long> UPDATE_REQUEST_IDS = new ConcurrentHashMap<>();
    /**
     * Source of request ids; incrementAndGet starts at 1, and each single check or whole batch
     * takes a new value.
     */
    private static final AtomicLong UPDATE_REQUEST_SEQUENCE = new AtomicLong();
    /**
     * Mod ids whose non-manual check has started; checkUpdateFor skips ids already present, and
     * checkAllUpdates clears the set.
     */
    private static final Set<String> UPDATE_CHECKS_STARTED = ConcurrentHashMap.newKeySet();
    /**
     * Hands downloaded icon bytes from the fetch thread to the drawing code, which removes them in
     * iconTextureFor and registers the texture there.
     */
    private static final Map<String, byte[]> MODRINTH_ICON_BYTES = new ConcurrentHashMap<>();
    /**
     * Ids whose icon download has started. add returning false stops a second download, and since
     * this class never removes ids, a failed download is not tried again while the class is
     * loaded.
     */
    private static final Set<String> MODRINTH_ICON_REQUESTS = ConcurrentHashMap.newKeySet();
    /**
     * Finished description and changelog text per mod id, fallback and failure messages included,
     * so an entry here ends fetching for that mod.
     */
    private static final Map<String, String> MODRINTH_DESCRIPTIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> MODRINTH_CHANGELOGS = new ConcurrentHashMap<>();
    /**
     * Ids with a description or changelog fetch under way, so a second request for the same mod
     * does not start a duplicate fetch while the first still runs.
     */
    private static final Set<String> MODRINTH_DESCRIPTION_REQUESTS = ConcurrentHashMap.newKeySet();
    private static final Set<String> MODRINTH_CHANGELOG_REQUESTS = ConcurrentHashMap.newKeySet();
    /**
     * Colors of the five syntax legend labels drawn above the text editor.
     */
    private static final int ACCENT_AQUA = 0xFF66D9EF;
    private static final int ACCENT_BLUE = 0xFF7FB8FF;
    private static final int ACCENT_GOLD = 0xFFF4BF75;
    private static final int ACCENT_GREEN = 0xFFA6E22E;
    private static final int ACCENT_GRAY = 0xFF9CA3AF;
    /**
     * Left edge of the left panel contents; the mod list, search box and filter button line up on
     * it.
     */
    private static final int LEFT_PANEL_X = 20;
    private static final int LEFT_PANEL_WIDTH = 250;
    private static final int TITLE_Y = 12;
    private static final int SUBTITLE_Y = 28;
    /**
     * Row of the filter button and the view tabs.
     */
    private static final int TOP_Y = 48;
    /**
     * Height of the filter button; its dropdown rows start right below it at TOP_Y + 20 = 68.
     */
    private static final int FILTER_CONTROL_HEIGHT = 20;
    private static final int FILTER_CONTROL_GAP = 6;
    /**
     * Top of the mod list. With LIST_BOTTOM_MARGIN the list is screen height minus 124 tall, e.g.
     * 356 px on a 480 px screen.
     */
    private static final int LIST_TOP = 76;
    private static final int LIST_BOTTOM_MARGIN = 48;
    /**
     * Top of the text editor; it equals QUICK_SETTING_START_Y, so both views start at the same
     * height.
     */
    private static final int RIGHT_CONTENT_TOP = 178;
    private static final int MOD_HEADER_TOP = 74;
    private static final int DESCRIPTION_LABEL_Y = 134;
    private static final int DESCRIPTION_PANE_Y = 150;
    private static final int QUICK_ROW_HEIGHT = 36;
    /**
     * Height of each filter dropdown row, shared by drawing and by filterAt.
     */
    private static final int FILTER_DROPDOWN_ROW_HEIGHT = 18;
    private static final int QUICK_SEPARATOR_COLOR = 0x665F646B;
    private static final int SEPARATOR_GRAY = 0x665F646B;
    private static final int QUICK_CONTROL_HEIGHT = 20;
    /**
     * Entries moved per wheel notch in the quick-settings list.
     */
    private static final int QUICK_SCROLL_STEP = 3;
    /**
     * Width of the quick-settings scrollbar track.
     */
    private static final int QUICK_SCROLLBAR_WIDTH = 7;
    /**
     * Size of the Modrinth and CurseForge icons in the header, and of their hit boxes in
     * sourceIconAt.
     */
    private static final int SOURCE_ICON_SIZE = 16;
    /**
     * Dot colors for a different version found on Modrinth and on CurseForge.
     */
    private static final int UPDATE_MARK_MODRINTH = 0xFF58D36B;
    private static final int UPDATE_MARK_CURSEFORGE = 0xFFFFA23A;
    /**
     * Width passed to the color picker widget; the 396 px popup leaves 18 px on each side of it.
     */
    private static final int COLOR_PICKER_WIDTH = 360;
    private static final int COLOR_PICKER_HEIGHT = 92;
    private static final int COLOR_POPUP_HORIZONTAL_PADDING = 18;
    private static final int COLOR_POPUP_TOP_PADDING = 38;
    private static final int COLOR_POPUP_ACTION_GAP = 16;
    private static final int COLOR_POPUP_BOTTOM_PADDING = 8;
    private static final int QUICK_CONTROLS_RIGHT_PADDING = 36;
    private static final int PANEL_TOP = 40;
    private static final int PANEL_BOTTOM_PADDING = 36;
    /**
     * Info pane top and the line step of renderInfoText, so the pane fits one line per 11 px of
     * height.
     */
    private static final int MODRINTH_UI_INFO_PANE_Y = 150, MODRINTH_UI_LINE_HEIGHT = 11;
    /**
     * Padding inside the info pane, and the y of the first quick-settings row.
     */
    private static final int MODRINTH_UI_PADDING = 10, QUICK_SETTING_START_Y = 178;
    /**
     * Case-insensitive match of a quoted "displayName", "fileName" or "name" key with a string
     * value in the files page HTML. Group 1 is the value; a value holding a double quote does not
     * match.
     */
    private static final Pattern CURSEFORGE_FILE_PATTERN = Pattern.compile("(?i)\"(?:displayName|fileName|name)\"\\s*:\\s*\"([^\"]+)\"");
    /**
     * Any run from '<' to the next '>'; a lone '<' with no '>' after it stays in the text.
     */
    private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<[^>]+>");
    /**
     * Screen shown again by method_25419.
     */
    private final class_437 parent;
    /**
     * Every mod McmModService.discoverMods returned; refilled in method_25426 and
     * reloadLocalizedData, and the base for counts and filtering.
     */
    private final List<McmModService.DiscoveredMod> allMods = new ArrayList<>();
    /**
     * The part of allMods that passes the search text and the active filter, in sort order;
     * refreshEntries builds one list row per element.
     */
    private final List<McmModService.DiscoveredMod> filteredMods = new ArrayList<>();
    /**
     * ALL followed by each other filter whose count is above zero, in orderedValues order;
     * dropdown row i shows element i.
     */
    private final List<EffectFilter> availableFilters = new ArrayList<>();
    /**
     * Mods per classified filter, plus a separate count for RESERVED. ALL has no entry here and is
     * counted by visibleAllCount.
     */
    private final Map<EffectFilter, Integer> filterCounts = new EnumMap<>(EffectFilter.class);
    /**
     * Insertion order is kept, so iteration follows the order in which mods were recorded.
     * Maps modId to its classified filter. A missing id is treated as OTHER wherever it is read.
     */
    private final Map<String, EffectFilter> modFilters = new LinkedHashMap<>();
    /**
     * Parallel per-row controls, indexed by visible row rather than by entry: row r shows entry
     * quickScrollOffset + r. The toggle and apply buttons of a row share one position, and
     * refreshQuickControls sets field_22764 on at most one of them.
     */
    private final List<class_4185> quickToggleButtons = new ArrayList<>();
    private final List<class_342> quickValueEditors = new ArrayList<>();
    private final List<class_4185> quickApplyButtons = new ArrayList<>();
    private class_342 searchBox;
    private class_4185 filterButton;
    private ModListWidget modListWidget;
    /**
     * Compared by reference in setSelectedMod, so a new object for the same mod still resets
     * scroll and file index.
     */
    private McmModService.DiscoveredMod selectedMod;
    /**
     * Falls back to ALL in rebuildAvailableFilters when no mod belongs to it any more.
     */
    private EffectFilter activeFilter = EffectFilter.ALL;
    private boolean filterDropdownOpen;
    private boolean scopeDropdownOpen;
    /**
     * Filter button position, set once in method_25426 and reused for hit tests and dropdown
     * drawing: x 144, width 126.
     */
    private int filterX;
    private int filterWidth;
    /**
     * Starts on INFO; refreshRightPane and setSelectedMod move it when the selection cannot show
     * it.
     */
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
    /**
     * The color popup is drawn only inside the settings popup branch of method_25394, so it
     * appears only while both flags are true.
     */
    private boolean settingsPopupOpen;
    private boolean colorPopupOpen;
    /**
     * Target being edited and the hex the picker last reported; nothing reaches the config until
     * applyColorPicker runs.
     */
    private ColorTarget activeColorTarget = ColorTarget.BORDER;
    private String pendingColorHex = "#FFFFFF";
    private InfoPaneMode infoPaneMode = InfoPaneMode.DESCRIPTION;
    /**
     * Multi-line editor for the current config file's text; built once, its flags set only in TEXT
     * view.
     */
    private class_7529 editor;
    /**
     * Quick settings of the selected mod for the current scope, reread from McmModService on every
     * refreshRightPane and reloadQuickEntries.
     */
    private final List<McmModService.QuickSettingEntry> quickEntries = new ArrayList<>();
    /**
     * Shared by every menu, as the textures it names stay registered with the game and each
     * Modrinth icon is fetched once; concurrent, so icon results can be stored from other threads.
     */
    private static final Map<String, class_2960> ICON_TEXTURES = new ConcurrentHashMap<>();
    /**
     * Per instance, unlike ICON_TEXTURES: marks ids with no usable local icon so the file system
     * is not searched on every draw, while a newly opened menu tries again.
     */
    private final Map<String, Boolean> iconFailures = new ConcurrentHashMap<>();
    /**
     * Entry index shown in the first quick row, held between 0 and maxQuickScrollOffset by
     * clampQuickScrollOffset.
     */
    private int quickScrollOffset;
    /**
     * Entry index, not row index, whose choice dropdown is open; -1 means none.
     */
    private int quickChoiceDropdownEntry = -1;
    /**
     * Rows in use, never more than the row controls created in method_25426.
     */
    private int quickVisibleRows = 5;
    /**
     * Index into scopedConfigFiles of the file in the editor; reset to 0 on selection and scope
     * changes.
     */
    private int fileIndex;
    /** The file whose text the editor holds; null until a file has loaded. */
    private Path editorFile;
    /**
     * Footer message; an empty or blank text is not drawn.
     */
    private class_2561 status = class_2561.method_43473();

    /**
     * The title is literal text from Mcm.menuTitle rather than a translation key.
     */
    public McmMenuScreen(class_437 parent) {
        super(class_2561.method_43470(Mcm.menuTitle()));
        this.parent = parent;
    }

    /**
     * Builds the whole widget set, then fills the lists. The quick-row controls and the editor
     * must exist before the last four calls, because refreshFilteredMods reaches refreshRightPane,
     * which reads every button, the editor and quickToggleButtons.
     */
    @Override
    protected void method_25426() {
        // Rediscovered on each run of this method, so the list reflects the mods present when the
        // screen is built.
        allMods.clear();
        allMods.addAll(McmModService.discoverMods());

        // The search box takes 118 px and the filter button the rest of the 250 px panel: filterX
        // = 20 + 118 + 6 = 144 and filterWidth = 250 - 118 - 6 = 126.
        int searchWidth = 118;
        filterX = LEFT_PANEL_X + searchWidth + FILTER_CONTROL_GAP;
        filterWidth = LEFT_PANEL_WIDTH - searchWidth - FILTER_CONTROL_GAP;
        searchBox = new class_342(field_22793, LEFT_PANEL_X + 6, 51, searchWidth - 12, 14, McmI18n.component("mcm.search"));
        searchBox.method_47404(white(McmI18n.component("mcm.search.short")));
        McmScreenUtil.styleTextField(searchBox);
        searchBox.method_1880(64);
        searchBox.method_47400(class_7919.method_47407(McmI18n.component("mcm.search")));
        // Every edit reruns the whole classification, filter and sort through refreshFilteredMods.
        searchBox.method_1863(value -> refreshFilteredMods());
        method_37063(searchBox);

        filterButton = method_37063(McmScreenUtil.styledButton(filterX, TOP_Y, filterWidth, FILTER_CONTROL_HEIGHT, white(class_2561.method_43473()), button -> {
            // Only flips the flag and the arrow in the label; method_25394 draws the dropdown and
            // method_25402 handles clicks on its rows.
            filterDropdownOpen = !filterDropdownOpen;
            refreshFilterButton();
        }));
        filterButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.filter.dropdown")));

        modListWidget = method_37063(new ModListWidget());
        modListWidget.method_46421(LEFT_PANEL_X);

        // Top buttons sit 10 px from the top: settings 18 px from the right edge, update-all 28 px
        // further left.
        int settingsY = PANEL_TOP - 30;
        int settingsWidth = 22;
        int settingsX = field_22789 - settingsWidth - 18;
        updateAllButton = method_37063(McmScreenUtil.styledButton(settingsX - 28, settingsY, 22, 20, white(McmI18n.component("mcm.action.update_check_all")), button -> checkAllUpdates()));
        // Closing the popup also closes the color picker, so colorPopupOpen never stays true after
        // the settings popup is gone.
        settingsButton = method_37063(McmScreenUtil.styledButton(settingsX, settingsY, settingsWidth, 20, white(McmI18n.component("mcm.action.settings")), button -> {
            settingsPopupOpen = !settingsPopupOpen;
            if (!settingsPopupOpen) {
                closeColorPicker();
            }
            updateSettingsPopupButtons();
        }));
        // Provisional positions; updateSettingsPopupButtons moves every popup button into the
        // centered 190 x 264 panel.
        int popupX = field_22789 - 190;
        int popupY = settingsY + 28;
        // Each toggle writes its flipped value and saves at once; refreshDisplaySettings then
        // reapplies the flags and leaves TEXT view when its tab was switched off.
        settingsTextEditorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 28, 76, 20, settingToggleLabel(Mcm.showTextEditorTab()), button -> {
            McmConfigStore.INSTANCE.set(Mcm.SHOW_TEXT_EDITOR_TAB, !Mcm.showTextEditorTab());
            McmConfigStore.INSTANCE.save();
            refreshDisplaySettings();
            updateSettingsPopupButtons();
        }));
        settingsScopeButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 56, 76, 20, settingToggleLabel(Mcm.showScopeButton()), button -> {
            McmConfigStore.INSTANCE.set(Mcm.SHOW_SCOPE_BUTTON, !Mcm.showScopeButton());
            McmConfigStore.INSTANCE.save();
            refreshDisplaySettings();
            updateSettingsPopupButtons();
        }));
        // Each color button shows the current hex and opens the picker for its target.
        settingsBorderColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 84, 76, 20, white(class_2561.method_43470(Mcm.menuBorderColorHex())), button -> openColorPicker(ColorTarget.BORDER)));
        settingsButtonColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 112, 76, 20, white(class_2561.method_43470(Mcm.buttonColorHex())), button -> openColorPicker(ColorTarget.BUTTON)));
        settingsBackgroundColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 140, 76, 20, white(class_2561.method_43470(Mcm.backgroundColorHex())), button -> openColorPicker(ColorTarget.BACKGROUND)));
        settingsScrollbarColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 168, 76, 20, white(class_2561.method_43470(Mcm.scrollbarBorderColorHex())), button -> openColorPicker(ColorTarget.SCROLLBAR)));
        settingsTextColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 196, 76, 20, white(class_2561.method_43470(Mcm.textColorHex())), button -> openColorPicker(ColorTarget.TEXT)));
        settingsSelectedModColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 224, 76, 20, white(class_2561.method_43470(Mcm.selectedModColorHex())), button -> openColorPicker(ColorTarget.SELECTED_MOD)));
        // Starts with field_22764 cleared; its callback only records the chosen hex in
        // pendingColorHex, so using the picker changes nothing until Apply.
        colorPickerWidget = method_37063(new HexColorPickerWidget(field_22793, 0, 0, COLOR_PICKER_WIDTH, HexColor.parse("#FFFFFF"), color -> pendingColorHex = color.hex()));
        colorPickerWidget.field_22764 = false;
        colorApplyButton = method_37063(McmScreenUtil.styledButton(0, 0, 64, 20, white(McmI18n.component("mcm.action.apply")), button -> applyColorPicker()));
        colorCancelButton = method_37063(McmScreenUtil.styledButton(0, 0, 64, 20, white(class_2561.method_43471("gui.back")), button -> closeColorPicker()));
        // Clears the popup buttons' flags, since settingsPopupOpen starts false.
        updateSettingsPopupButtons();

        // rightX = 250 + 46 = 296, the same x method_25394 gets from 278 + 18 and the literal 296
        // in sourceIconAt and isQuickListArea; all of them must change together.
        int rightX = LEFT_PANEL_WIDTH + 46;
        int rightWidth = field_22789 - rightX - 20;
        int tabX = rightX;
        int tabGap = 8;
        infoTabButton = method_37063(McmScreenUtil.styledButton(tabX, TOP_Y, 54, 20, white(McmI18n.component("mcm.action.info")), button -> {
            viewMode = ViewMode.INFO;
            refreshRightPane();
        }));
        // Tabs are laid out left to right from their own widths plus an 8 px gap: info at 296,
        // quick settings at 358, text editor at 462 and the scope button at 566.
        tabX += infoTabButton.method_25368() + tabGap;
        quickTabButton = method_37063(McmScreenUtil.styledButton(tabX, TOP_Y, 96, 20, white(McmI18n.component("mcm.action.quick_settings")), button -> {
            viewMode = ViewMode.QUICK;
            refreshRightPane();
        }));
        tabX += quickTabButton.method_25368() + tabGap;
        textTabButton = method_37063(McmScreenUtil.styledButton(tabX, TOP_Y, 96, 20, white(McmI18n.component("mcm.action.text_editor")), button -> {
            viewMode = ViewMode.TEXT;
            refreshRightPane();
        }));
        tabX += textTabButton.method_25368() + tabGap;
        // Opening the scope dropdown closes the filter dropdown, so both lists are never open
        // together.
        scopeButton = method_37063(McmScreenUtil.styledButton(tabX, TOP_Y, 104, 20, white(class_2561.method_43473()), button -> {
            scopeDropdownOpen = !scopeDropdownOpen;
            filterDropdownOpen = false;
            refreshFilterButton();
            refreshScopeButton();
        }));
        scopeButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.editor.scope_cycle")));
        // The three link buttons are right-aligned, 212 px together plus 4 px margin, but never
        // start left of rightX. On a screen 854 wide rightWidth is 538, so the first starts at 296
        // + 538 - 216 = 618.
        int linkY = 118;
        int linkGap = 6;
        int linkTotalWidth = 68 + 72 + 60 + linkGap * 2;
        int linkX = Math.max(rightX, rightX + rightWidth - linkTotalWidth - 4);
        websiteButton = method_37063(McmScreenUtil.styledButton(linkX, linkY, 68, 20, white(McmI18n.component("mcm.action.website")), button -> openSelectedWebsite()));
        linkX += websiteButton.method_25368() + linkGap;
        updateButton = method_37063(McmScreenUtil.styledButton(linkX, linkY, 72, 20, white(McmI18n.component("mcm.action.update_check")), button -> checkSelectedUpdate()));
        linkX += updateButton.method_25368() + linkGap;
        issuesButton = method_37063(McmScreenUtil.styledButton(linkX, linkY, 60, 20, white(McmI18n.component("mcm.action.issues")), button -> openSelectedIssues()));
        // Placed at 0,0 here; renderInfoPane moves it to the top right of the info pane on each
        // draw.
        infoToggleButton = method_37063(McmScreenUtil.styledButton(0, 0, 98, 20, white(McmI18n.component("mcm.info.show_changelog")), button -> {
            // Flipping the mode starts the fetch for the newly chosen text at once rather than
            // waiting for the next draw.
            infoPaneMode = infoPaneMode == InfoPaneMode.DESCRIPTION ? InfoPaneMode.CHANGELOG : InfoPaneMode.DESCRIPTION;
            requestSelectedModrinthContent();
            refreshInfoToggleButton();
        }));

        // All footer controls share y = screen height - 32.
        int quickControlY = field_22790 - 32;
        // The page buttons share their spot with the file buttons; updateFooterButtons keeps both
        // flags of both page buttons false.
        quickPrevPageButton = method_37063(McmScreenUtil.styledButton(rightX, quickControlY, 20, 20, white(class_2561.method_43470("<")), button -> {
        }));
        quickPrevPageButton.field_22764 = false;
        quickNextPageButton = method_37063(McmScreenUtil.styledButton(rightX + 24, quickControlY, 20, 20, white(class_2561.method_43470(">")), button -> {
        }));
        quickNextPageButton.field_22764 = false;
        // File buttons step fileIndex within scopedConfigFiles and reload the editor; steps past
        // either end are ignored, e.g. previous at index 0.
        filePrevButton = method_37063(McmScreenUtil.styledButton(rightX, quickControlY, 20, 20, white(class_2561.method_43470("<")), button -> {
            if (fileIndex > 0) {
                fileIndex--;
                loadCurrentFile();
            }
        }));
        fileNextButton = method_37063(McmScreenUtil.styledButton(rightX + 24, quickControlY, 20, 20, white(class_2561.method_43470(">")), button -> {
            if (selectedMod != null && fileIndex < scopedConfigFiles().size() - 1) {
                fileIndex++;
                loadCurrentFile();
            }
        }));
        reloadButton = method_37063(McmScreenUtil.styledButton(rightX + 54, quickControlY, 70, 20, white(McmI18n.component("mcm.action.reload")), button -> loadCurrentFile()));
        saveButton = method_37063(McmScreenUtil.styledButton(rightX + 128, quickControlY, 70, 20, white(McmI18n.component("mcm.action.save")), button -> saveCurrentFile()));

        // Opens class_6599 with this screen as its parent and the client's field_1690.
        hotkeysButton = method_37063(McmScreenUtil.styledButton(field_22789 - 208, field_22790 - 32, 90, 20, white(McmI18n.component("mcm.action.hotkeys")), button -> {
            if (field_22787 != null) {
                field_22787.method_1507(new class_6599(this, field_22787.field_1690));
            }
        }));
        hotkeysButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.action.hotkeys.description")));
        // Same path as closing the screen: method_25419 shows parent.
        method_37063(McmScreenUtil.styledButton(field_22789 - 110, field_22790 - 32, 90, 20, white(class_2561.method_43471("gui.back")), button -> method_25419()));

        // The editor spans from y 178 down to 44 px above the bottom, e.g. 258 px tall on a 480 px
        // screen.
        int editorTop = RIGHT_CONTENT_TOP;
        int editorHeight = field_22790 - editorTop - 44;
        editor = class_7529.method_71507().method_71508(rightX).method_71512(editorTop)
                .method_71510(white(McmI18n.component("mcm.editor.placeholder"))).method_71514(OPAQUE_WHITE)
                .method_71511(true).method_71516(OPAQUE_WHITE).method_71513(false).method_71515(false)
                .method_71509(field_22793, rightWidth, editorHeight, McmI18n.component("mcm.action.text_editor"));
        editor.method_44402(200000);
        method_37063(editor);

        // Cleared so a repeated run of this method does not keep entries for controls from an
        // earlier run.
        quickToggleButtons.clear();
        quickValueEditors.clear();
        quickApplyButtons.clear();
        // The row count is fixed here from screen height and the row-height setting; later code
        // can only lower it to the number of controls created below.
        quickVisibleRows = quickVisibleRows();
        for (int row = 0; row < quickVisibleRows; row++) {
            final int rowIndex = row;
            int y = QUICK_SETTING_START_Y + row * quickRowHeight();
            // Controls end 36 px inside the pane or 46 px from the screen edge, whichever is
            // further left. At width 854 that is min(808, 798) = 798, so toggle and apply sit at
            // 698 and the value field at 590.
            int controlRight = Math.min(field_22789 - 46, rightX + rightWidth - QUICK_CONTROLS_RIGHT_PADDING);
            // rowIndex is the visible row; the click handlers add quickScrollOffset when they run,
            // so a button acts on whichever entry is in that row after scrolling.
            class_4185 toggle = method_37063(McmScreenUtil.styledButton(controlRight - 100, y + 4, 96, QUICK_CONTROL_HEIGHT, white(class_2561.method_43473()), button -> toggleQuickRow(rowIndex)));
            toggle.field_22764 = false;
            quickToggleButtons.add(toggle);

            class_342 valueEditor = new class_342(field_22793, controlRight - 208, y + 5, 102, 18, McmI18n.component("mcm.quick.value"));
            McmScreenUtil.styleTextField(valueEditor);
            valueEditor.method_1868(OPAQUE_WHITE);
            valueEditor.method_1860(OPAQUE_WHITE);
            valueEditor.method_1862(false);
            valueEditor.field_22764 = false;
            method_37063(valueEditor);
            quickValueEditors.add(valueEditor);

            class_4185 apply = method_37063(McmScreenUtil.styledButton(controlRight - 100, y + 4, 96, QUICK_CONTROL_HEIGHT, white(McmI18n.component("mcm.action.apply")), button -> applyQuickRow(rowIndex)));
            apply.field_22764 = false;
            quickApplyButtons.add(apply);
        }

        // Classifies the mods, fills the list and picks the first mod, then applies all translated
        // labels; the search box is handed to method_48265 last.
        rebuildAvailableFilters();
        refreshFilteredMods();
        refreshLocalizedWidgets();
        method_48265(searchBox);
    }

    /**
     * Draws back to front: panels and text, then the widgets through the superclass call, then
     * popups, dropdowns and the tooltip last so they cover the widgets under them.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        McmScreenUtil.renderOverlayBackground(this, guiGraphics);

        // Left panel from x 12 to 278, right panel from 288 to 12 px before the right edge.
        int leftRight = 278;
        McmScreenUtil.renderPanelBackground(guiGraphics, 12, PANEL_TOP, leftRight, field_22790 - PANEL_BOTTOM_PADDING);
        McmScreenUtil.renderPanelBackground(guiGraphics, leftRight + 10, PANEL_TOP, field_22789 - 12, field_22790 - PANEL_BOTTOM_PADDING);
        renderWatermark(guiGraphics);
        guiGraphics.method_60649(field_22793, white(McmI18n.component("mcm.screen.menu.title")), 64, TITLE_Y, Mcm.textColor(), 0x80000000);
        renderSmallText(guiGraphics, McmI18n.component("mcm.screen.menu.author"), 64, SUBTITLE_Y, 0xFFD8D8D8);
        // Text field backdrops come before the widgets so the field text lands on top; value
        // fields with field_22764 cleared get none.
        McmScreenUtil.renderTextFieldBackdrop(guiGraphics, searchBox);
        for (class_342 quickValueEditor : quickValueEditors) {
            if (quickValueEditor.field_22764) {
                McmScreenUtil.renderTextFieldBackdrop(guiGraphics, quickValueEditor);
            }
        }

        int rightX = leftRight + 18;
        int rightWidth = field_22789 - rightX - 20;
        // Without a selection the right side shows only the no-selection text.
        if (selectedMod != null) {
            renderSelectedModHeader(guiGraphics, rightX, rightWidth);
            if (viewMode == ViewMode.QUICK) {
                renderQuickSettingLabels(guiGraphics, rightX, rightWidth);
            } else if (viewMode == ViewMode.INFO) {
                renderInfoPane(guiGraphics, rightX, rightWidth);
            } else {
                // Text view: editor background, the legend above it and the file label beside the
                // save button, which ends at rightX + 198 while the label starts at rightX + 210.
                McmScreenUtil.renderEditorBackground(guiGraphics, rightX, RIGHT_CONTENT_TOP, rightX + rightWidth, field_22790 - 44);
                renderTextEditorLegend(guiGraphics, rightX);
                guiGraphics.method_60649(field_22793, white(currentFileLabel()), rightX + 210, field_22790 - 26, OPAQUE_WHITE, 0x80000000);
            }
        } else {
            guiGraphics.method_60649(field_22793, McmI18n.component("mcm.screen.no_selection"), rightX, 62, Mcm.textColor(), 0x80000000);
        }
        if (!status.getString().isBlank()) {
            guiGraphics.method_60649(field_22793, white(status), rightX + 168, field_22790 - 20, OPAQUE_WHITE, 0x80000000);
        }
        // Widgets are drawn here; everything after this line covers them.
        super.method_25394(guiGraphics, mouseX, mouseY, delta);
        renderTextEditorScrollbar(guiGraphics, rightX, rightWidth);
        modListWidget.renderListChrome(guiGraphics);
        // The first call is given the popup's buttons as a set. After renderSettingsPopup dims the
        // screen and draws its panel, those buttons are drawn again one by one so they sit above
        // that panel.
        if (settingsPopupOpen) {
            McmScreenUtil.renderStyledButtons(this, guiGraphics, Set.of(
                    settingsTextEditorButton, settingsScopeButton, settingsBorderColorButton,
                    settingsButtonColorButton, settingsBackgroundColorButton, settingsScrollbarColorButton,
                    settingsTextColorButton, settingsSelectedModColorButton,
                    colorApplyButton, colorCancelButton
            ));
            renderSettingsPopup(guiGraphics);
            McmScreenUtil.renderStyledButton(guiGraphics, settingsTextEditorButton);
            McmScreenUtil.renderStyledButton(guiGraphics, settingsScopeButton);
            McmScreenUtil.renderStyledButton(guiGraphics, settingsBorderColorButton);
            McmScreenUtil.renderStyledButton(guiGraphics, settingsButtonColorButton);
            McmScreenUtil.renderStyledButton(guiGraphics, settingsBackgroundColorButton);
            McmScreenUtil.renderStyledButton(guiGraphics, settingsScrollbarColorButton);
            McmScreenUtil.renderStyledButton(guiGraphics, settingsTextColorButton);
            McmScreenUtil.renderStyledButton(guiGraphics, settingsSelectedModColorButton);
            // Picker, preview and its buttons come after the settings popup so the nested popup
            // covers it.
            if (colorPopupOpen) {
                renderColorPickerPopup(guiGraphics);
                colorPickerWidget.method_25394(guiGraphics, mouseX, mouseY, delta);
                McmScreenUtil.renderStyledButton(guiGraphics, colorApplyButton);
                McmScreenUtil.renderStyledButton(guiGraphics, colorCancelButton);
            }
        } else {
            McmScreenUtil.renderStyledButtons(this, guiGraphics);
        }
        // Icons go on the two top buttons after the buttons themselves were drawn.
        renderTopIconButtons(guiGraphics);
        // Dropdowns and the source tooltip come last so nothing covers them.
        if (filterDropdownOpen) {
            renderFilterDropdown(guiGraphics, mouseX, mouseY);
        }
        if (scopeDropdownOpen) {
            renderScopeDropdown(guiGraphics, mouseX, mouseY);
        }
        renderQuickChoiceDropdown(guiGraphics, mouseX, mouseY);
        renderSourceIconTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Clicks pass through a fixed order: dismissing popups, the open choice list, source icons,
     * the header thumbnail, filter and scope rows, swallowing clicks inside open dropdowns,
     * closing dropdowns on outside clicks, and only then the default widget handling.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // With the color popup open, a click outside it, the settings popup and the settings
        // button closes both popups and is consumed, so it does not also reach a widget behind
        // them.
        if (colorPopupOpen && !isColorPopupArea(event.comp_4798(), event.comp_4799()) && !isSettingsPopupArea(event.comp_4798(), event.comp_4799()) && !isSettingsButtonArea(event.comp_4798(), event.comp_4799())) {
            settingsPopupOpen = false;
            closeColorPicker();
            updateSettingsPopupButtons();
            return true;
        } else if (settingsPopupOpen && (!colorPopupOpen || !isColorPopupArea(event.comp_4798(), event.comp_4799())) && !isSettingsPopupArea(event.comp_4798(), event.comp_4799()) && !isSettingsButtonArea(event.comp_4798(), event.comp_4799())) {
            settingsPopupOpen = false;
            closeColorPicker();
            updateSettingsPopupButtons();
        }
        // Checked before the other targets, so a click on an open choice list wins over anything
        // drawn beneath it.
        if (handleQuickChoiceDropdownClick(event.comp_4798(), event.comp_4799())) {
            return true;
        }

        // An empty string means no source icon was hit.
        String sourceIconUrl = sourceIconUrlAt(event.comp_4798(), event.comp_4799());
        if (!sourceIconUrl.isBlank()) {
            openExternalUrl(sourceIconUrl);
            return true;
        }
        // The same 50 x 50 square at (296, 70) that renderSelectedModHeader uses for the
        // thumbnail.
        if (selectedMod != null && isWithin(event.comp_4798(), event.comp_4799(), 296, 70, 50, 50)) {
            openSelectedWebsite();
            return true;
        }
        // Rows are hit-tested only while the dropdown is open; a closed dropdown yields null here.
        EffectFilter clickedFilter = filterDropdownOpen ? filterAt(event.comp_4798(), event.comp_4799()) : null;
        if (clickedFilter != null) {
            selectFilter(clickedFilter);
            return true;
        }
        McmModService.ConfigScope clickedScope = scopeDropdownOpen ? scopeAt(event.comp_4798(), event.comp_4799()) : null;
        if (clickedScope != null) {
            selectScope(clickedScope);
            return true;
        }
        // Clicks inside an open dropdown that picked no row are still consumed so the widgets
        // under the list ignore them.
        if (filterDropdownOpen && isDropdownArea(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        if (scopeDropdownOpen && isScopeDropdownArea(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        // A click on the filter button itself leaves the dropdown open here so the button's own
        // handler can toggle it; closing it here as well would make that same click reopen it.
        if (filterDropdownOpen && !isFilterControlArea(event.comp_4798(), event.comp_4799())) {
            filterDropdownOpen = false;
            refreshFilterButton();
        }
        if (scopeDropdownOpen && !isScopeControlArea(event.comp_4798(), event.comp_4799())) {
            scopeDropdownOpen = false;
            refreshScopeButton();
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Handled here only in quick view with a selection and the pointer over the list;
        // everything else goes to the default handling.
        if (viewMode == ViewMode.QUICK && selectedMod != null && isQuickListArea(mouseX, mouseY)) {
            // One wheel step moves three rows whatever the scroll magnitude. A positive amount
            // (wheel up) moves toward the first entry; a purely horizontal scroll moves nothing.
            // The event is consumed over the list even when the offset cannot move.
            int amount = verticalAmount > 0.0 ? -QUICK_SCROLL_STEP : verticalAmount < 0.0 ? QUICK_SCROLL_STEP : 0;
            int before = quickScrollOffset;
            quickScrollOffset += amount;
            clampQuickScrollOffset();
            // Controls are rebound only when the offset moved, since refreshQuickControls passes
            // each entry's stored value to the value fields again and would replace text still
            // being typed.
            if (quickScrollOffset != before) {
                refreshQuickControls();
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Left empty, so nothing here stops background tasks or clears the static caches; their
     * results stay for the next opened menu.
     */
    @Override
    public void method_25432() {
    }

    /**
     * Shows parent again; with field_22787 null nothing happens.
     */
    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Rebuilds classification and counts, then keeps mods whose display name, id, version,
     * description or author line contains the search text ignoring case and that pass the active
     * filter; e.g. "sod" keeps a mod named "Sodium". After sorting and rebuilding the rows, the
     * selection stays if still listed, otherwise the first listed mod, or none, is selected.
     */
    private void refreshFilteredMods() {
        rebuildAvailableFilters();
        filteredMods.clear();
        // An empty query, including one of only spaces, matches every mod.
        String query = searchBox == null ? "" : searchBox.method_1882().trim().toLowerCase(Locale.ROOT);
        for (McmModService.DiscoveredMod mod : allMods) {
            boolean matchesQuery = query.isEmpty() ||
                    mod.displayName().toLowerCase(Locale.ROOT).contains(query) ||
                    mod.modId().toLowerCase(Locale.ROOT).contains(query) ||
                    mod.version().toLowerCase(Locale.ROOT).contains(query) ||
                    mod.description().toLowerCase(Locale.ROOT).contains(query) ||
                    mod.authorLine().toLowerCase(Locale.ROOT).contains(query);
            if (matchesQuery && matchesActiveFilter(mod)) {
                filteredMods.add(mod);
            }
        }
        sortFilteredMods();
        refreshFilterButton();
        modListWidget.refreshEntries();
        // The selection is kept but the pane still refreshes, since setSelectedMod returns early
        // for the same mod while scope or settings may have changed.
        if (selectedMod != null && filteredMods.contains(selectedMod)) {
            refreshRightPane();
        } else {
            setSelectedMod(filteredMods.isEmpty() ? null : filteredMods.getFirst());
        }
    }

    /**
     * Sort keys in order: category bucket, editable mods before others, then display name ignoring
     * case. Under ALL a CLIENT mod (order 0) comes before a SOUND mod (order 1).
     */
    private void sortFilteredMods() {
        Comparator<McmModService.DiscoveredMod> comparator = Comparator
                .comparingInt(this::sortBucket)
                .thenComparing(mod -> mod.isEditable() ? 0 : 1)
                .thenComparing(McmModService.DiscoveredMod::displayName, String.CASE_INSENSITIVE_ORDER);
        filteredMods.sort(comparator);
    }

    /**
     * Under any filter but ALL every mod is in bucket 0, so only editability and name decide;
     * under ALL the classified filter's displayOrder is the bucket.
     */
    private int sortBucket(McmModService.DiscoveredMod mod) {
        if (activeFilter != EffectFilter.ALL) {
            return 0;
        }
        return modFilters.getOrDefault(mod.modId(), EffectFilter.OTHER).displayOrder();
    }

    /**
     * Switches the right side to another mod. Scroll offset and file index are reset because they
     * index into the previous mod's lists. The view is corrected first: TEXT falls back to QUICK
     * or INFO, and QUICK to TEXT when allowed, otherwise INFO.
     */
    private void setSelectedMod(McmModService.DiscoveredMod mod) {
        // The same reference means nothing to do; a distinct object for the same mod goes through
        // the full switch.
        if (selectedMod == mod) {
            return;
        }
        selectedMod = mod;
        quickScrollOffset = 0;
        fileIndex = 0;
        if (mod == null) {
            status = McmI18n.component("mcm.screen.no_selection");
            refreshRightPane();
            return;
        }
        status = class_2561.method_43473();
        // Starts the description or changelog fetch right away so it may be ready by the first
        // draw.
        requestSelectedModrinthContent();
        if (viewMode == ViewMode.TEXT && (!Mcm.showTextEditorTab() || !Mcm.advancedEditorEnabled() || !mod.hasConfigFiles(Mcm.configScope()))) {
            viewMode = mod.hasQuickSettings(Mcm.configScope()) ? ViewMode.QUICK : ViewMode.INFO;
        }
        if (viewMode == ViewMode.QUICK && !mod.hasQuickSettings(Mcm.configScope())) {
            viewMode = Mcm.showTextEditorTab() && Mcm.advancedEditorEnabled() && mod.hasConfigFiles(Mcm.configScope()) ? ViewMode.TEXT : ViewMode.INFO;
        }
        refreshRightPane();
    }

    /**
     * Brings every control on the right in line with selection, scope and display settings. It
     * works out what the mod can show, sets each button's field_22764 and field_22763, corrects
     * the view, rereads quick entries, loads or empties the editor, and ends with the row controls
     * and footer.
     */
    private void refreshRightPane() {
        boolean hasSelection = selectedMod != null;
        boolean hasQuick = hasSelection && selectedMod.hasQuickSettings(Mcm.configScope());
        // Text editing needs the tab setting, the advanced editor setting and config files in the
        // current scope, all together.
        boolean hasFiles = hasSelection && Mcm.showTextEditorTab() && Mcm.advancedEditorEnabled() && selectedMod.hasConfigFiles(Mcm.configScope());

        quickTabButton.field_22763 = hasQuick;
        infoTabButton.field_22763 = hasSelection;
        textTabButton.field_22764 = Mcm.showTextEditorTab();
        textTabButton.field_22763 = Mcm.showTextEditorTab() && hasFiles;
        scopeButton.field_22764 = Mcm.showScopeButton();
        scopeButton.field_22763 = Mcm.showScopeButton() && hasSelection;
        websiteButton.field_22764 = hasSelection;
        updateButton.field_22764 = hasSelection;
        updateAllButton.field_22764 = !allMods.isEmpty();
        settingsButton.field_22764 = true;
        issuesButton.field_22764 = hasSelection;
        websiteButton.field_22763 = hasSelection && !selectedMod.websiteUrl().isBlank();
        updateButton.field_22763 = hasSelection && hasUpdateSource(selectedMod);
        // Update-all depends on every discovered mod, not only the listed ones.
        updateAllButton.field_22763 = allMods.stream().anyMatch(this::hasUpdateSource);
        issuesButton.field_22763 = hasSelection && !selectedMod.issuesUrl().isBlank();
        refreshInfoToggleButton();
        // The fallbacks run in this order, so leaving TEXT prefers QUICK over INFO and leaving
        // QUICK prefers TEXT over INFO.
        if (viewMode == ViewMode.TEXT && !hasFiles) {
            viewMode = hasQuick ? ViewMode.QUICK : ViewMode.INFO;
        }
        if (viewMode == ViewMode.QUICK && !hasQuick) {
            viewMode = hasFiles ? ViewMode.TEXT : ViewMode.INFO;
        }
        // Without a selection INFO turns into QUICK; refreshQuickControls then clears the flags of
        // every row, so only the no-selection text remains.
        if (viewMode == ViewMode.INFO && !hasSelection) {
            viewMode = ViewMode.QUICK;
        }
        // After the fallbacks above, so an INFO pane reached through them keeps its toggle.
        infoToggleButton.field_22764 = hasSelection && viewMode == ViewMode.INFO;
        infoToggleButton.field_22763 = infoToggleButton.field_22764;

        // Reread on every call, so values written by saving a file or applying a row show up.
        quickEntries.clear();
        if (hasSelection) {
            quickEntries.addAll(McmModService.loadQuickSettings(selectedMod, Mcm.configScope()));
        }
        // Capped by the controls from method_25426, since the height-based count can be higher
        // after the row-height setting changes.
        quickVisibleRows = Math.min(quickToggleButtons.size(), quickVisibleRows());
        clampQuickScrollOffset();
        // Closed outside quick view so the choice list does not come back when switching back.
        if (viewMode != ViewMode.QUICK) {
            quickChoiceDropdownEntry = -1;
        }

        // The editor's two flags follow the view. While they are set, loadCurrentFile puts the
        // file's content from disk into the editor on every call; otherwise method_44400 gets an
        // empty string.
        editor.field_22764 = viewMode == ViewMode.TEXT && hasFiles;
        editor.field_22763 = editor.field_22764;
        if (editor.field_22764) {
            loadCurrentFile();
        } else {
            editor.method_44400("");
        }
        refreshQuickControls();
        updateFooterButtons();
    }

    /**
     * Binds row r to entry quickScrollOffset + r, e.g. offset 3 with five rows shows entries 3 to
     * 7, and moves each row's controls to its y. Rows past the last entry, and every row outside
     * quick view, have field_22764 cleared on all controls. BOOLEAN rows use the toggle with
     * on/off text, CHOICE rows the toggle with value and arrow, NUMBER and STRING rows the value
     * field and apply button.
     */
    private void refreshQuickControls() {
        boolean showQuick = viewMode == ViewMode.QUICK && selectedMod != null;
        int start = quickScrollOffset;
        for (int row = 0; row < quickVisibleRows; row++) {
            int entryIndex = start + row;
            class_4185 toggle = quickToggleButtons.get(row);
            class_342 editorBox = quickValueEditors.get(row);
            class_4185 apply = quickApplyButtons.get(row);
            int y = QUICK_SETTING_START_Y + row * quickRowHeight();
            toggle.method_46419(y + 4);
            editorBox.method_46419(y + 4);
            apply.method_46419(y + 4);
            if (!showQuick || entryIndex >= quickEntries.size()) {
                toggle.field_22764 = false;
                editorBox.method_1862(false);
                editorBox.field_22764 = false;
                apply.field_22764 = false;
                continue;
            }
            McmModService.QuickSettingEntry entry = quickEntries.get(entryIndex);
            class_2561 tooltip = McmScreenUtil.quickSettingTooltip(
                    class_2561.method_43470(entry.description()),
                    entry.hasConflictWarning()
            );
            switch (entry.type()) {
                case BOOLEAN -> {
                    toggle.field_22764 = true;
                    toggle.field_22763 = true;
                    // Boolean.parseBoolean is true only for "true" in any case, so any other
                    // stored text shows as off.
                    toggle.method_25355(white(Boolean.parseBoolean(entry.value())
                            ? McmI18n.component("mcm.value.on")
                            : McmI18n.component("mcm.value.off")));
                    toggle.method_47400(class_7919.method_47407(tooltip));
                    editorBox.method_1862(false);
                    editorBox.field_22764 = false;
                    apply.field_22764 = false;
                }
                case CHOICE -> {
                    toggle.field_22764 = true;
                    toggle.field_22763 = true;
                    // "^" marks the row whose list is open, "v" a closed one.
                    String arrow = quickChoiceDropdownEntry == entryIndex ? " ^" : " v";
                    toggle.method_25355(white(class_2561.method_43470(entry.displayValue() + arrow)));
                    toggle.method_47400(class_7919.method_47407(tooltip));
                    editorBox.method_1862(false);
                    editorBox.field_22764 = false;
                    apply.field_22764 = false;
                }
                case NUMBER, STRING -> {
                    toggle.field_22764 = false;
                    editorBox.method_1862(true);
                    editorBox.field_22764 = true;
                    // method_1852 receives the stored value on every call, so text typed but not
                    // applied is replaced whenever the controls are rebound.
                    editorBox.method_1852(entry.value());
                    editorBox.method_47400(class_7919.method_47407(tooltip));
                    apply.field_22764 = true;
                    apply.field_22763 = true;
                    apply.method_47400(class_7919.method_47407(tooltip));
                }
            }
        }
    }

    /**
     * Footer file controls get field_22764 only in text view; the page buttons stay cleared. The
     * file buttons get field_22763 only when a previous or next file exists, e.g. with three files
     * index 2 leaves next inactive.
     */
    private void updateFooterButtons() {
        // TEXT view is already left by refreshRightPane when the tab is off, so the tab setting is
        // not checked again here.
        boolean textMode = viewMode == ViewMode.TEXT && selectedMod != null && Mcm.advancedEditorEnabled() && selectedMod.hasConfigFiles(Mcm.configScope());
        quickPrevPageButton.field_22764 = false;
        quickNextPageButton.field_22764 = false;
        quickPrevPageButton.field_22763 = false;
        quickNextPageButton.field_22763 = false;
        filePrevButton.field_22764 = textMode;
        fileNextButton.field_22764 = textMode;
        reloadButton.field_22764 = textMode;
        saveButton.field_22764 = textMode;
        // Outside text view the file buttons keep whatever field_22763 they had.
        if (textMode) {
            filePrevButton.field_22763 = fileIndex > 0;
            fileNextButton.field_22763 = selectedMod != null && fileIndex < scopedConfigFiles().size() - 1;
        }
    }

    /**
     * Draws labels, stripes and separators for the visible rows; the controls themselves are
     * widgets drawn later. The pane runs from y 170 to 8 px below quickListBottom, and with more
     * entries than rows the scrollbar sits 6 px inside its right edge.
     */
    private void renderQuickSettingLabels(class_332 guiGraphics, int rightX, int rightWidth) {
        int rowHeight = quickRowHeight();
        int paneBottom = quickListBottom();
        McmScreenUtil.renderEditorBackground(guiGraphics, rightX - 6, QUICK_SETTING_START_Y - 8, rightX + rightWidth, paneBottom + 8);
        int start = quickScrollOffset;
        int end = Math.min(start + quickVisibleRows, quickEntries.size());
        for (int index = start; index < end; index++) {
            McmModService.QuickSettingEntry entry = quickEntries.get(index);
            int row = index - start;
            int y = QUICK_SETTING_START_Y + row * rowHeight;
            // Even rows get a faint stripe, cut at the pane bottom so the last one cannot run past
            // it.
            if (row % 2 == 0) {
                guiGraphics.method_25294(rightX - 2, y, rightX + rightWidth - 16, Math.min(y + rowHeight - 6, paneBottom), 0x24000000);
            }
            guiGraphics.method_60649(field_22793, white(class_2561.method_43470(entry.label())), rightX, y + 3, OPAQUE_WHITE, 0x80000000);
            // The separator ends 20 px before the right screen edge whatever rightWidth is.
            guiGraphics.method_25294(rightX, y + rowHeight - 5, field_22789 - MODRINTH_UI_PADDING * 2, y + rowHeight - 4, QUICK_SEPARATOR_COLOR);
        }
        // Shown instead of rows when the mod has no quick settings in this scope.
        if (quickEntries.isEmpty()) {
            guiGraphics.method_60649(field_22793, white(McmI18n.component("mcm.quick.none")), rightX, QUICK_SETTING_START_Y, OPAQUE_WHITE, 0x80000000);
        }
        renderQuickScrollbar(guiGraphics, rightX + rightWidth - QUICK_SCROLLBAR_WIDTH - 6, QUICK_SETTING_START_Y, paneBottom);
    }

    /**
     * Header: a 50 px thumbnail at y 70, then name, category tag, id, version and author beside
     * it, source icons near the right edge, and the two per-platform update lines at y 122 and
     * 134.
     */
    private void renderSelectedModHeader(class_332 guiGraphics, int rightX, int rightWidth) {
        renderModThumbnail(guiGraphics, rightX, 70, 50, selectedMod);
        int textX = rightX + 60;
        int nameY = 77;
        // The section-sign code at the front sets the name's color inside the text itself, and the
        // prefixed string is also what gets measured for the tag position.
        String name = "\u00a74" + selectedMod.displayName();
        guiGraphics.method_60649(field_22793, class_2561.method_43470(name), textX, nameY, OPAQUE_WHITE, 0x90000000);
        String tag = tagLabel(selectedMod);
        // The tag follows the name 8 px later but is pulled left so it ends 48 px before the pane
        // edge, leaving room for the source icons at rightX + rightWidth - 40.
        int tagX = Math.min(textX + field_22793.method_1727(name) + 8, rightX + rightWidth - tagWidth(tag) - 48);
        renderTag(guiGraphics, tag, tagX, 76, tagColors(selectedMod));
        guiGraphics.method_60649(field_22793, class_2561.method_43470("\u00a78ID\u00a7f: " + selectedMod.modId()), textX, 89, 0xFFCBD5E1, 0x70000000);
        guiGraphics.method_60649(field_22793, McmI18n.component("mcm.mod.version", selectedMod.version()), textX, 99, 0xFFE8EEF8, 0x70000000);
        guiGraphics.method_60649(field_22793, McmI18n.component("mcm.mod.author", selectedMod.authorLine()), textX, 109, 0xFFCBD5E1, 0x70000000);
        renderSourceIcons(guiGraphics, rightX + rightWidth - 40, 78, selectedMod);
        // Mods never checked show the not-checked text for both platforms.
        String modrinthState = GLOBAL_MODRINTH_UPDATE_STATES.getOrDefault(selectedMod.modId(), McmI18n.translate("mcm.update.not_checked"));
        String curseForgeState = GLOBAL_CURSEFORGE_UPDATE_STATES.getOrDefault(selectedMod.modId(), McmI18n.translate("mcm.update.not_checked"));
        guiGraphics.method_60649(field_22793, white(class_2561.method_43470("Modrinth: " + modrinthState)), rightX, 122, 0xFFD6E4FF, 0x80000000);
        guiGraphics.method_60649(field_22793, white(class_2561.method_43470("CurseForge: " + curseForgeState)), rightX, 134, 0xFFD9B06A, 0x80000000);
    }

    /**
     * Info pane from y 150 to 44 px above the bottom: title and toggle at the top, wrapped text
     * from y 184, and a links block starting at height - 120. On a 480 px screen the text area is
     * 162 px tall, which fits 14 lines.
     */
    private void renderInfoPane(class_332 guiGraphics, int rightX, int rightWidth) {
        if (selectedMod == null) {
            return;
        }
        int paneX = rightX;
        int paneY = MODRINTH_UI_INFO_PANE_Y;
        int paneWidth = rightWidth;
        int paneHeight = field_22790 - paneY - 44;
        int contentX = paneX + MODRINTH_UI_PADDING * 2;
        int contentY = paneY + 34;
        // Moved on each draw, as its spot depends on the pane width known only here.
        infoToggleButton.method_46421(paneX + paneWidth - 118);
        infoToggleButton.method_46419(paneY + MODRINTH_UI_PADDING - 2);
        McmScreenUtil.renderPanelBackground(guiGraphics, paneX, paneY, paneX + paneWidth, paneY + paneHeight);
        class_2561 title = infoPaneMode == InfoPaneMode.DESCRIPTION ? McmI18n.component("mcm.info.description") : McmI18n.component("mcm.info.changelog");
        guiGraphics.method_60649(field_22793, white(title), contentX, paneY + MODRINTH_UI_PADDING + 2, OPAQUE_WHITE, 0x90000000);
        // The text block is 40 px narrower than the pane, 20 px padding on each side.
        renderInfoText(guiGraphics, contentX, contentY, paneWidth - MODRINTH_UI_PADDING * 4, paneHeight - 124);
        int detailsY = paneY + paneHeight - 76;
        guiGraphics.method_25294(contentX, detailsY - 8, paneX + paneWidth - MODRINTH_UI_PADDING * 2, detailsY - 7, SEPARATOR_GRAY);
        guiGraphics.method_27535(field_22793, white(McmI18n.component("mcm.info.links")), contentX, detailsY, 0xFFE8EEF8);
        guiGraphics.method_27535(field_22793, white(class_2561.method_43470(McmI18n.translate("mcm.info.website", shortUrl(selectedMod.websiteUrl())))), contentX, detailsY + 12, 0xFFB7C7D9);
        guiGraphics.method_27535(field_22793, white(class_2561.method_43470(McmI18n.translate("mcm.info.license", selectedMod.licenseLine()))), contentX, detailsY + 24, 0xFFB7C7D9);
        // The configs line counts the current scope's files and the mod's JSON quick-edit count.
        guiGraphics.method_27535(field_22793, white(class_2561.method_43470(McmI18n.translate("mcm.info.configs", selectedMod.configFiles(Mcm.configScope()).size(), selectedMod.jsonQuickEditCount()))), contentX, detailsY + 36, 0xFFB7C7D9);
    }

    /**
     * Picks description or changelog by mode; those getters start the fetch on first use and
     * return the loading text meanwhile. With maxHeight 162 there are 14 line slots, so 20 wrapped
     * lines show as 13 lines plus "...".
     */
    private void renderInfoText(class_332 guiGraphics, int x, int y, int width, int maxHeight) {
        String text = infoPaneMode == InfoPaneMode.DESCRIPTION ? selectedModrinthDescription() : selectedModrinthChangelog();
        int lineHeight = MODRINTH_UI_LINE_HEIGHT;
        int maxLines = Math.max(1, maxHeight / lineHeight);
        List<String> lines = wrapPlainText(text, width);
        // When everything fits all lines are drawn; otherwise one slot is kept for the ellipsis.
        int count = lines.size() > maxLines ? maxLines - 1 : lines.size();
        for (int i = 0; i < count; i++) {
            guiGraphics.method_60649(field_22793, white(class_2561.method_43470(lines.get(i))), x, y + i * lineHeight, OPAQUE_WHITE, 0xAA000000);
        }
        // When the text is longer than fits, the ellipsis takes the place of the last line that
        // fits.
        if (lines.size() > maxLines) {
            guiGraphics.method_60649(field_22793, white(class_2561.method_43470("...")), x, y + (maxLines - 1) * lineHeight, OPAQUE_WHITE, 0xAA000000);
        }
    }

    /**
     * Wraps text into lines no wider than width as measured by field_22793.method_1727. Line
     * endings are unified, each source line is trimmed and split on whitespace, so runs of spaces
     * become one, and blank source lines stay as empty lines. Words are added greedily; a word
     * wider than a whole line goes to splitLongWord. Null or blank text gives one empty line, so
     * callers always get at least one element.
     */
    private List<String> wrapPlainText(String text, int width) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank()) {
            lines.add("");
            return lines;
        }
        for (String rawLine : text.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            String line = rawLine.trim();
            if (line.isEmpty()) {
                lines.add("");
                continue;
            }
            StringBuilder current = new StringBuilder();
            for (String word : line.split("\\s+")) {
                String candidate = current.isEmpty() ? word : current + " " + word;
                if (field_22793.method_1727(candidate) <= width) {
                    current.setLength(0);
                    current.append(candidate);
                } else {
                    if (!current.isEmpty()) {
                        lines.add(current.toString());
                        current.setLength(0);
                    }
                    if (field_22793.method_1727(word) <= width) {
                        current.append(word);
                    } else {
                        splitLongWord(lines, word, width);
                    }
                }
            }
            if (!current.isEmpty()) {
                lines.add(current.toString());
            }
        }
        return lines;
    }

    /**
     * ARGB colors of one category tag: outer border, inner fill, the thin highlight strip and the
     * label.
     */
    @Environment(EnvType.CLIENT)
    private record TagColors(int border, int fill, int glow, int text) {
    }

    /**
     * A header icon's tooltip title and the link a click on it opens.
     */
    @Environment(EnvType.CLIENT)
    private record SourceLink(String label, String url) {
    }

    /**
     * Cuts a word into the longest prefixes that fit width; e.g. with room for four characters
     * "abcdefghij" becomes "abcd", "efgh", "ij". Each piece keeps at least one character, so the
     * loop ends even when a single character is wider than width.
     */
    private void splitLongWord(List<String> lines, String word, int width) {
        String remaining = word;
        while (!remaining.isEmpty()) {
            int length = remaining.length();
            while (length > 1 && field_22793.method_1727(remaining.substring(0, length)) > width) {
                length--;
            }
            lines.add(remaining.substring(0, length));
            remaining = remaining.substring(length);
        }
    }

    /**
     * Drawn at (20, 2), 38 px square, left of the title at x 64.
     */
    private void renderWatermark(class_332 guiGraphics) {
        int size = 38;
        int x = 20;
        int y = 2;
        guiGraphics.method_25290(class_10799.field_59968, WATERMARK_TEXTURE, x, y, 0.0F, 0.0F, size, size, size, size);
    }

    /**
     * Draws text at 82 % size with its top left at (x, y): translating first moves the origin
     * there, so drawing at 0,0 lands at x, y before the scale applies. The push and pop keep the
     * scale from reaching later draws.
     */
    private void renderSmallText(
            class_332 guiGraphics,
            class_2561 text,
            int x,
            int y,
            int color
    ) {
        Matrix3x2fStack matrices = guiGraphics.method_51448();
        matrices.pushMatrix();
        matrices.translate(x, y);
        matrices.scale(0.82F, 0.82F);
        guiGraphics.method_60649(
                field_22793,
                white(text),
                0,
                0,
                color,
                0x80000000
        );
        matrices.popMatrix();
    }

    /**
     * Called after the buttons are drawn so the 16 px icons sit on top of them.
     */
    private void renderTopIconButtons(class_332 guiGraphics) {
        renderButtonTexture(guiGraphics, updateAllButton, UPDATE_TEXTURE, 16);
        renderButtonTexture(guiGraphics, settingsButton, SETTINGS_TEXTURE, 16);
    }

    /**
     * Centers a square texture on a button, e.g. a 16 px icon on a 22 x 20 button is offset by 3
     * and 2. Null buttons or ones with field_22764 cleared get nothing.
     */
    private void renderButtonTexture(
            class_332 guiGraphics, class_4185 button, class_2960 texture, int size
    ) {
        if (button == null || !button.field_22764) {
            return;
        }
        int x = button.method_46426() + (button.method_25368() - size) / 2;
        int y = button.method_46427() + (button.method_25364() - size) / 2;
        guiGraphics.method_25290(
                class_10799.field_56883,
                texture,
                x,
                y,
                0.0F,
                0.0F,
                size,
                size,
                size,
                size
        );
    }

    /**
     * Draws the Modrinth icon first, then the CurseForge one, which moves 20 px right only when
     * the Modrinth one is present; sourceIconAt repeats this layout for hit tests.
     */
    private void renderSourceIcons(
            class_332 guiGraphics,
            int x,
            int y,
            McmModService.DiscoveredMod mod
    ) {
        int iconX = x;
        if (!resolvedModrinthUrl(mod).isBlank()) {
            guiGraphics.method_25290(
                    class_10799.field_56883,
                    MODRINTH_TEXTURE,
                    iconX,
                    y,
                    0.0F,
                    0.0F,
                    SOURCE_ICON_SIZE,
                    SOURCE_ICON_SIZE,
                    SOURCE_ICON_SIZE,
                    SOURCE_ICON_SIZE
            );
            iconX += 20;
        }
        if (!resolvedCurseForgeUrl(mod).isBlank()) {
            guiGraphics.method_25290(
                    class_10799.field_56883,
                    CURSEFORGE_TEXTURE,
                    iconX,
                    y,
                    0.0F,
                    0.0F,
                    SOURCE_ICON_SIZE,
                    SOURCE_ICON_SIZE,
                    SOURCE_ICON_SIZE,
                    SOURCE_ICON_SIZE
            );
        }
    }

    /**
     * An empty string means no icon under the point.
     */
    private String sourceIconUrlAt(double mouseX, double mouseY) {
        SourceLink link = sourceIconAt(mouseX, mouseY);
        return link == null ? "" : link.url();
    }

    /**
     * Finds the icon under the point using the layout of renderSourceIcons with the fixed rightX
     * 296 and y 78, so both must change together. Serves the tooltip and clicks.
     */
    private SourceLink sourceIconAt(double mouseX, double mouseY) {
        if (selectedMod == null) {
            return null;
        }
        int rightX = 296;
        int rightWidth = field_22789 - rightX - 20;
        int iconX = rightX + rightWidth - 40;
        int iconY = 78;
        String modrinthUrl = resolvedModrinthUrl(selectedMod);
        if (!modrinthUrl.isBlank()) {
            if (isWithin(mouseX, mouseY, iconX, iconY, SOURCE_ICON_SIZE, SOURCE_ICON_SIZE)) {
                return new SourceLink("Modrinth", modrinthUrl);
            }
            iconX += 20;
        }
        String curseForgeUrl = resolvedCurseForgeUrl(selectedMod);
        if (!curseForgeUrl.isBlank()
                && isWithin(mouseX, mouseY, iconX, iconY, SOURCE_ICON_SIZE, SOURCE_ICON_SIZE)) {
            return new SourceLink("CurseForge", curseForgeUrl);
        }
        return null;
    }

    /**
     * A page link confirmed by the network code wins; otherwise the mod's own Modrinth link counts
     * only when its modrinthVerified flag is set. Null and missing links give "".
     */
    private String resolvedModrinthUrl(McmModService.DiscoveredMod mod) {
        if (mod == null) {
            return "";
        }
        String cached = GLOBAL_MODRINTH_PAGE_LINKS
                .getOrDefault(mod.modId(), "");
        if (!cached.isBlank()) {
            return cached;
        }
        return mod.modrinthVerified() && !mod.modrinthUrl().isBlank()
                ? mod.modrinthUrl()
                : "";
    }

    /**
     * A confirmed link wins; otherwise the mod's own CurseForge link, or "" when blank.
     */
    private String resolvedCurseForgeUrl(McmModService.DiscoveredMod mod) {
        if (mod == null) {
            return "";
        }
        String cached = GLOBAL_CURSEFORGE_PAGE_LINKS
                .getOrDefault(mod.modId(), "");
        if (!cached.isBlank()) {
            return cached;
        }
        return mod.curseForgeUrl().isBlank()
                ? ""
                : mod.curseForgeUrl();
    }

    /**
     * Box near the pointer naming the platform and showing its link without scheme. Its width is
     * the link width plus 14, held between 116 and 220, e.g. a 300 px link gives 220; the box
     * shifts left or up to stay 8 px inside the right edge and 34 px above the bottom.
     */
    private void renderSourceIconTooltip(
            class_332 guiGraphics, int mouseX, int mouseY
    ) {
        SourceLink link = sourceIconAt(mouseX, mouseY);
        if (link == null) {
            return;
        }
        int width = Math.max(
                116,
                Math.min(220, field_22793.method_1727(link.url()) + 14)
        );
        int x = Math.min(mouseX + 10, field_22789 - width - 8);
        int y = Math.min(mouseY + 10, field_22790 - 34);
        McmScreenUtil.renderPanelBackground(
                guiGraphics,
                x,
                y,
                x + width,
                y + 30
        );
        guiGraphics.method_60649(
                field_22793,
                white(class_2561.method_43470(link.label())),
                x + 7,
                y + 5,
                OPAQUE_WHITE,
                0x80000000
        );
        guiGraphics.method_60649(
                field_22793,
                white(class_2561.method_43470(
                        McmScreenUtil.fitText(
                                link.url()
                                        .replace("https://", "")
                                        .replace("http://", ""),
                                width - 14
                        )
                )),
                x + 7,
                y + 17,
                0xFFD8E3F0,
                0x80000000
        );
    }

    /**
     * Three cases in order: the mod with id "mcm" gets the .gif watermark, a registered or
     * loadable icon is drawn as is, and otherwise a dark square with the .png watermark inset 2 px
     * is drawn under a translucent dark layer.
     */
    private void renderModThumbnail(
            class_332 guiGraphics,
            int x,
            int y,
            int size,
            McmModService.DiscoveredMod mod
    ) {
        if ("mcm".equals(mod.modId())) {
            guiGraphics.method_25290(
                    class_10799.field_59968,
                    WATERMARK_TEXTURE,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    size,
                    size,
                    size,
                    size
            );
            return;
        }
        class_2960 icon = iconTextureFor(mod);
        if (icon != null) {
            guiGraphics.method_25290(
                    class_10799.field_56883,
                    icon,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    size,
                    size,
                    size,
                    size
            );
            return;
        }
        guiGraphics.method_25294(x, y, x + size, y + size, 0xFF07080A);
        guiGraphics.method_25290(
                class_10799.field_59968,
                WATERMARK_ICON_TEXTURE,
                x + 2,
                y + 2,
                0.0F,
                0.0F,
                size - 4,
                size - 4,
                size - 4,
                size - 4
        );
        guiGraphics.method_25294(
                x,
                y,
                x + size,
                y + size,
                0xAA000000
        );
    }

    /**
     * Looks for a texture in this order: downloaded Modrinth bytes, an already registered texture,
     * then a local icon file. Pending bytes come before the cache so a Modrinth icon arriving
     * after a local one was cached is registered under the same id and cached again. The bytes are
     * removed when taken, so each download is registered once, and a Modrinth download is
     * requested before the local fallback.
     */
    private class_2960 iconTextureFor(McmModService.DiscoveredMod mod) {
        byte[] modrinthIcon = MODRINTH_ICON_BYTES.remove(mod.modId());
        if (modrinthIcon != null) {
            class_2960 textureId = registerIconTexture(
                    mod,
                    modrinthIcon,
                    "modrinth"
            );
            if (textureId != null) {
                return textureId;
            }
        }
        class_2960 cached = ICON_TEXTURES.get(mod.modId());
        if (cached != null) {
            return cached;
        }
        requestModrinthIcon(mod);
        // A mod marked failed skips the file system, but the Modrinth request above has still been
        // made, so its icon can appear later.
        if (iconFailures.containsKey(mod.modId())) {
            return null;
        }
        try {
            Path iconPath = McmModService.findIconFile(mod).orElse(null);
            // No icon file marks the mod failed for this screen.
            if (iconPath == null) {
                iconFailures.put(mod.modId(), true);
                return null;
            }
            return registerIconTexture(
                    mod,
                    Files.readAllBytes(iconPath),
                    "local"
            );
        } catch (Exception ignored) {
            // Any error while reading marks the mod failed for this screen.
            iconFailures.put(mod.modId(), true);
            return null;
        }
    }

    /**
     * Decodes the bytes with class_1011.method_4309, wraps them in a class_1043 whose label names
     * source and mod id, and passes it with mcm:dynamic_icon/<modId, '-' turned into '_'> to
     * method_4616. The id depends only on the mod id, so a Modrinth and a local icon of one mod
     * share it. On success the id is cached and the failure mark cleared; any exception yields
     * null.
     */
    private class_2960 registerIconTexture(
            McmModService.DiscoveredMod mod,
            byte[] bytes,
            String source
    ) {
        try {
            class_1011 image;
            try (InputStream stream = new ByteArrayInputStream(bytes)) {
                image = class_1011.method_4309(stream);
            }
            class_2960 textureId = class_2960.method_60655(
                    "mcm",
                    "dynamic_icon/"
                            + mod.modId().replace('-', '_')
            );
            class_1043 texture = new class_1043(
                    () -> "MCM " + source + " icon " + mod.modId(),
                    image
            );
            class_310.method_1551().method_1531()
                    .method_4616(textureId, texture);
            ICON_TEXTURES.put(mod.modId(), textureId);
            iconFailures.remove(mod.modId());
            return textureId;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Starts one background icon download per mod, skipped without a Modrinth lookup, once a
     * texture is registered, or when the id is already in MODRINTH_ICON_REQUESTS. It runs on
     * CompletableFuture's default executor; errors and empty downloads store nothing, and the id
     * stays marked, so there is no second try.
     */
    private void requestModrinthIcon(McmModService.DiscoveredMod mod) {
        if (mod == null
                || mod.updateLookup().isBlank()
                || ICON_TEXTURES.containsKey(mod.modId())
                || !MODRINTH_ICON_REQUESTS.add(mod.modId())) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                byte[] bytes = fetchModrinthIcon(mod.updateLookup());
                if (bytes.length > 0) {
                    MODRINTH_ICON_BYTES.put(mod.modId(), bytes);
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Pill-shaped tag 10 px tall: border, fill inset 1 px, a 2 px highlight strip near the top
     * inset 3 px, and the label 4 px in.
     */
    private void renderTag(
            class_332 guiGraphics,
            String label,
            int x,
            int y,
            TagColors colors
    ) {
        int width = tagWidth(label);
        int height = 10;
        McmScreenUtil.fillRoundedRect(
                guiGraphics,
                x,
                y,
                x + width,
                y + height,
                colors.border(),
                height / 2
        );
        McmScreenUtil.fillRoundedRect(
                guiGraphics,
                x + 1,
                y + 1,
                x + width - 1,
                y + height - 1,
                colors.fill(),
                (height - 2) / 2
        );
        McmScreenUtil.fillRoundedRect(
                guiGraphics,
                x + 3,
                y + 2,
                x + width - 3,
                y + 4,
                colors.glow(),
                2
        );
        guiGraphics.method_27535(
                field_22793,
                white(class_2561.method_43470(label)),
                x + 4,
                y + 1,
                colors.text()
        );
    }

    /**
     * Label width plus 8 px padding, never under 28 px.
     */
    private int tagWidth(String label) {
        return Math.max(28, field_22793.method_1727(label) + 8);
    }

    /**
     * Translated name of the mod's classified filter, or of OTHER when the mod was not classified.
     */
    private String tagLabel(McmModService.DiscoveredMod mod) {
        EffectFilter filter = modFilters.getOrDefault(
                mod.modId(),
                EffectFilter.OTHER
        );
        return McmI18n.translate(filter.key);
    }

    /**
     * Colors per category; filters without a case of their own, such as OTHER, take the default
     * set.
     */
    private TagColors tagColors(McmModService.DiscoveredMod mod) {
        EffectFilter filter = modFilters.getOrDefault(
                mod.modId(),
                EffectFilter.OTHER
        );
        return switch (filter) {
            case RESERVED ->
                new TagColors(0xFFFF6B8A, 0xFF6B1429, 0x55FF9DB0, 0xFFFFEDF1);
            case GRAPHICS ->
                new TagColors(0xFF22D3EE, 0xFF064E5C, 0x5537E8FF, 0xFFE0FBFF);
            case HUD ->
                new TagColors(0xFF38BDF8, 0xFF0C4A6E, 0x5546D3FF, 0xFFE8F7FF);
            case CLIENT ->
                new TagColors(0xFF4ADE80, 0xFF14532D, 0x556BEA98, 0xFFE9FFF0);
            case SOUND ->
                new TagColors(0xFFA78BFA, 0xFF3B2672, 0x55C4B5FD, 0xFFF0EBFF);
            case WORLD ->
                new TagColors(0xFF34D399, 0xFF064E3B, 0x5566EBC0, 0xFFE4FFF6);
            case TOOLS ->
                new TagColors(0xFF60A5FA, 0xFF1E3A8A, 0x557DB8FF, 0xFFEAF2FF);
            case GAMEPLAY ->
                new TagColors(0xFFF97316, 0xFF6A2D0B, 0x55FFAA55, 0xFFFFF0E4);
            case ITEMS ->
                new TagColors(0xFFF59E0B, 0xFF663C05, 0x55FFC45A, 0xFFFFF3DF);
            case MOBS ->
                new TagColors(0xFFEF4444, 0xFF651515, 0x55FF7777, 0xFFFFE8E8);
            case PERFORMANCE ->
                new TagColors(0xFFFACC15, 0xFF5C4305, 0x55FFE066, 0xFFFFF7D6);
            case DEPENDENCIES ->
                new TagColors(0xFF6B7280, 0xFF1F2933, 0x337C8798, 0xFFE5E7EB);
            case LOADED ->
                new TagColors(0xFFE05666, 0xFF2B0F14, 0x44FF8E9A, 0xFFFFE4E8);
            default ->
                new TagColors(0xFF94A3B8, 0xFF263241, 0x559AA8BA, 0xFFE7EEF8);
        };
    }

    /**
     * Derives an opaque color from the mod id's hash: red 100 to 179, green 18 to 49, blue 28 to
     * 75. Math.abs of Integer.MIN_VALUE stays negative, but the masks still keep every component
     * inside these ranges.
     */
    private int thumbnailColor(McmModService.DiscoveredMod mod) {
        int hash = Math.abs(mod.modId().hashCode());
        int red = 100 + (hash & 0x4f);
        int green = 18 + ((hash >> 7) & 0x1f);
        int blue = 28 + ((hash >> 14) & 0x2f);
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Two overlapping dark rectangles form a 7 x 7 square with cut corners and two colored ones a
     * 5 x 5 one inside it around the center; the color is UPDATE_MARK_CURSEFORGE for CURSEFORGE
     * and UPDATE_MARK_MODRINTH otherwise.
     */
    private void renderUpdateDot(
            class_332 guiGraphics, int centerX, int centerY, UpdateSource source
    ) {
        int dark = 0xFF070304;
        int color = source == UpdateSource.CURSEFORGE
                ? UPDATE_MARK_CURSEFORGE
                : UPDATE_MARK_MODRINTH;
        guiGraphics.method_25294(
                centerX - 2,
                centerY - 3,
                centerX + 3,
                centerY + 4,
                dark
        );
        guiGraphics.method_25294(
                centerX - 3,
                centerY - 2,
                centerX + 4,
                centerY + 3,
                dark
        );
        guiGraphics.method_25294(
                centerX - 1,
                centerY - 2,
                centerX + 2,
                centerY + 3,
                color
        );
        guiGraphics.method_25294(
                centerX - 2,
                centerY - 1,
                centerX + 3,
                centerY + 2,
                color
        );
    }

    /**
     * Both platforms give two dots 5 px left and right of the center, one platform one dot at the
     * center, an empty set nothing.
     */
    private void renderUpdateMarkers(
            class_332 guiGraphics,
            int centerX,
            int centerY,
            Set<UpdateSource> sources
    ) {
        if (sources.contains(UpdateSource.MODRINTH)
                && sources.contains(UpdateSource.CURSEFORGE)) {
            renderUpdateDot(
                    guiGraphics,
                    centerX - 5,
                    centerY,
                    UpdateSource.MODRINTH
            );
            renderUpdateDot(
                    guiGraphics,
                    centerX + 5,
                    centerY,
                    UpdateSource.CURSEFORGE
            );
        } else if (sources.contains(UpdateSource.MODRINTH)) {
            renderUpdateDot(
                    guiGraphics,
                    centerX,
                    centerY,
                    UpdateSource.MODRINTH
            );
        } else if (sources.contains(UpdateSource.CURSEFORGE)) {
            renderUpdateDot(
                    guiGraphics,
                    centerX,
                    centerY,
                    UpdateSource.CURSEFORGE
            );
        }
    }

    private String shortUrl(String url) {
        if (url == null || url.isBlank()) {
            return McmI18n.translate("mcm.info.unavailable");
        }
        String normalized = url.replace("https://", "").replace("http://", "");
        int slash = normalized.indexOf('/');
        return slash > 0 ? normalized.substring(0, slash) : normalized;
    }

    /**
     * Prefers the Modrinth page, then CurseForge, then the mod's website link.
     */
    private void openSelectedWebsite() {
        if (selectedMod != null) {
            String modrinthUrl = resolvedModrinthUrl(selectedMod);
            String curseForgeUrl = resolvedCurseForgeUrl(selectedMod);
            if (!modrinthUrl.isBlank()) {
                openExternalUrl(modrinthUrl);
            } else if (!curseForgeUrl.isBlank()) {
                openExternalUrl(curseForgeUrl);
            } else {
                openExternalUrl(selectedMod.websiteUrl());
            }
        }
    }

    private void openSelectedIssues() {
        if (selectedMod != null) {
            openExternalUrl(selectedMod.issuesUrl());
        }
    }

    /**
     * Only http and https links are opened, through class_437.method_71843 with this screen; any
     * other non-blank text goes to the status line instead. Failures, including malformed links
     * rejected by URI.create, show the open-failed status.
     */
    private void openExternalUrl(String url) {
        if (url == null || url.isBlank()) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            status = class_2561.method_43470(url);
            return;
        }
        try {
            class_437.method_71843(field_22787, this, URI.create(url));
        } catch (Exception ignored) {
            status = McmI18n.component("mcm.link.open_failed");
        }
    }

    /**
     * Runs as a manual check, so it is not skipped for a mod checked before.
     */
    private void checkSelectedUpdate() {
        if (selectedMod == null || !hasUpdateSource(selectedMod)) {
            return;
        }
        checkUpdateFor(selectedMod, true);
    }

    /**
     * Clears the non-manual marks, gives every mod with a source one new shared request id, marks
     * them all as checking on this thread, then queues one check per mod on UPDATE_EXECUTOR. The
     * shared id keeps each mod's result current until another check for that mod starts. The
     * status changes only when at least one check was queued.
     */
    private void checkAllUpdates() {
        UPDATE_CHECKS_STARTED.clear();
        List<McmModService.DiscoveredMod> modsToCheck = new ArrayList<>();
        long requestId = UPDATE_REQUEST_SEQUENCE.incrementAndGet();
        for (McmModService.DiscoveredMod mod : List.copyOf(allMods)) {
            if (hasUpdateSource(mod)) {
                markUpdateChecking(mod, requestId);
                modsToCheck.add(mod);
            }
        }
        if (modsToCheck.isEmpty()) {
            return;
        }
        for (McmModService.DiscoveredMod mod : modsToCheck) {
            CompletableFuture.runAsync(
                    () -> runUpdateCheck(mod, requestId),
                    UPDATE_EXECUTOR
            );
        }
        status = McmI18n.component("mcm.update.all_started");
    }

    /**
     * Automatic checks run once per mod until checkAllUpdates clears the marks; manual ones always
     * run. Each call takes a new id, so the last check started for a mod decides what is shown.
     */
    private void checkUpdateFor(McmModService.DiscoveredMod mod, boolean manual) {
        if (mod == null || !hasUpdateSource(mod)) {
            return;
        }
        if (!manual && !UPDATE_CHECKS_STARTED.add(mod.modId())) {
            return;
        }
        long requestId = UPDATE_REQUEST_SEQUENCE.incrementAndGet();
        markUpdateChecking(mod, requestId);
        CompletableFuture.runAsync(
                () -> runUpdateCheck(mod, requestId),
                UPDATE_EXECUTOR
        );
    }

    /**
     * Sets all three state texts to checking, drops update markers and records the id. It runs
     * before the task is queued, so the id is in place before the check compares against it.
     */
    private void markUpdateChecking(McmModService.DiscoveredMod mod, long requestId) {
        GLOBAL_UPDATE_STATES.put(
                mod.modId(),
                McmI18n.translate("mcm.update.checking")
        );
        GLOBAL_MODRINTH_UPDATE_STATES.put(
                mod.modId(),
                McmI18n.translate("mcm.update.checking")
        );
        GLOBAL_CURSEFORGE_UPDATE_STATES.put(
                mod.modId(),
                McmI18n.translate("mcm.update.checking")
        );
        GLOBAL_UPDATE_SOURCES.remove(mod.modId());
        UPDATE_REQUEST_IDS.put(mod.modId(), requestId);
    }

    /**
     * Runs on an update thread: looks up both platforms, compares each latest version with the
     * installed one, then writes only if requestId is still current. Per-platform lines get
     * unavailable, available or current text; the combined state and source set name both, one or
     * no platforms. An exception reaching the catch marks all three texts failed, again only for
     * the current request.
     */
    private void runUpdateCheck(McmModService.DiscoveredMod mod, long requestId) {
        try {
            // Both platform requests run concurrently so Modrinth latency never blocks CurseForge
            // and vice versa. Failure of one platform must not hide an available update on the other.
            CompletableFuture<String> modrinthFuture = CompletableFuture.supplyAsync(() -> fetchLatestModrinthVersionForMod(mod));
            CompletableFuture<String> curseForgeFuture = CompletableFuture.supplyAsync(() -> fetchLatestCurseForgeVersionSafely(mod));
            String latestModrinth = modrinthFuture.join();
            String latestCurseForge = curseForgeFuture.join();

            boolean modrinthUpdate = isDifferentUpdateVersion(latestModrinth, mod.version());
            boolean curseForgeUpdate = isDifferentUpdateVersion(latestCurseForge, mod.version());
            // Checked after the slow network part, as a newer check may have started meanwhile.
            if (!isCurrentUpdateRequest(mod, requestId)) return;

            GLOBAL_MODRINTH_UPDATE_STATES.put(mod.modId(), latestModrinth.isBlank()
                    ? McmI18n.translate("mcm.update.unavailable")
                    : modrinthUpdate ? McmI18n.translate("mcm.update.available_modrinth", latestModrinth) : McmI18n.translate("mcm.update.current", latestModrinth));
            GLOBAL_CURSEFORGE_UPDATE_STATES.put(mod.modId(), latestCurseForge.isBlank()
                    ? McmI18n.translate("mcm.update.unavailable")
                    : curseForgeUpdate ? McmI18n.translate("mcm.update.available_curseforge", latestCurseForge) : McmI18n.translate("mcm.update.current", latestCurseForge));

            if (modrinthUpdate && curseForgeUpdate) {
                GLOBAL_UPDATE_SOURCES.put(mod.modId(), Set.of(UpdateSource.MODRINTH, UpdateSource.CURSEFORGE));
                GLOBAL_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.available_both", latestModrinth, latestCurseForge));
            } else if (modrinthUpdate) {
                GLOBAL_UPDATE_SOURCES.put(mod.modId(), Set.of(UpdateSource.MODRINTH));
                GLOBAL_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.available_modrinth", latestModrinth));
            } else if (curseForgeUpdate) {
                GLOBAL_UPDATE_SOURCES.put(mod.modId(), Set.of(UpdateSource.CURSEFORGE));
                GLOBAL_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.available_curseforge", latestCurseForge));
            } else {
                GLOBAL_UPDATE_SOURCES.remove(mod.modId());
                // Without an update the current-version text prefers the Modrinth label and falls
                // back to CurseForge's; when both are blank it says unavailable.
                String latest = !latestModrinth.isBlank() ? latestModrinth : latestCurseForge;
                GLOBAL_UPDATE_STATES.put(mod.modId(), latest.isBlank() ? McmI18n.translate("mcm.update.unavailable") : McmI18n.translate("mcm.update.current", latest));
            }
        } catch (Exception ignored) {
            if (!isCurrentUpdateRequest(mod, requestId)) return;
            GLOBAL_UPDATE_SOURCES.remove(mod.modId());
            GLOBAL_MODRINTH_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
            GLOBAL_CURSEFORGE_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
            GLOBAL_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
        }
    }

    /**
     * Tries each lookup candidate in order: resolves it through the project endpoint, fetches its
     * latest version and, on the first non-blank version, stores the page link and returns. A
     * failing candidate moves on to the next; an interrupt restores the thread's flag and ends the
     * search with "".
     */
    private String fetchLatestModrinthVersionForMod(McmModService.DiscoveredMod mod) {
        for (String lookup : modrinthLookupCandidates(mod)) {
            try {
                String resolved = resolveModrinthProjectSlug(lookup);
                // The two-argument fetchLatestModrinthVersion resolves the slug again, so each
                // candidate costs two project requests before the versions request.
                if (resolved.isBlank()) continue;
                String latest = fetchLatestModrinthVersion(resolved, true);
                if (latest.isBlank()) continue;
                GLOBAL_MODRINTH_PAGE_LINKS.put(mod.modId(), "https://modrinth.com/mod/" + resolved);
                return latest;
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return "";
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Turns every failure into "", so a CurseForge error only affects the CurseForge line.
     */
    private String fetchLatestCurseForgeVersionSafely(McmModService.DiscoveredMod mod) {
        try {
            return fetchLatestCurseForgeVersion(mod);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Sequence values start at 1, so the Long.MIN_VALUE default for a missing id never matches.
     */
    private boolean isCurrentUpdateRequest(McmModService.DiscoveredMod mod, long requestId) {
        return UPDATE_REQUEST_IDS.getOrDefault(mod.modId(), Long.MIN_VALUE) == requestId;
    }

    /**
     * A mod can be checked when it has a Modrinth lookup or a CurseForge link.
     */
    private boolean hasUpdateSource(McmModService.DiscoveredMod mod) {
        return mod != null && (!mod.updateLookup().isBlank() || !mod.curseForgeUrl().isBlank());
    }

    /**
     * True when the labels differ after normalizing, so a lower remote version counts too. E.g.
     * "v1.2.3+mc1.21" against "1.2.3" both become "1.2.3" and give false. Blank labels never
     * count, and when either side normalizes to blank any raw difference counts.
     */
    private boolean isDifferentUpdateVersion(String latestVersion, String installedVersion) {
        if (latestVersion == null || latestVersion.isBlank() || installedVersion == null || installedVersion.isBlank()) return false;
        if (latestVersion.equalsIgnoreCase(installedVersion)) return false;
        String latestComparable = comparableUpdateVersion(latestVersion);
        String installedComparable = comparableUpdateVersion(installedVersion);
        if (latestComparable.isBlank() || installedComparable.isBlank()) return true;
        return !latestComparable.equalsIgnoreCase(installedComparable);
    }

    /** Normalizes provider version labels by stripping loader and Minecraft version prefixes and suffixes. */
    private String comparableUpdateVersion(String version) {
        // E.g. with Minecraft version "1.21.1", "Fabric-1.21.1-2.0.0" loses "fabric-" and then
        // "1.21.1-", leaving "2.0.0"; "v2.0.0" loses its "v". Underscores count as hyphens
        // throughout.
        String comparable = version == null ? "" : version.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        if (comparable.startsWith("v") && comparable.length() > 1 && Character.isDigit(comparable.charAt(1))) comparable = comparable.substring(1);
        // Leading loader or Minecraft tokens are removed twice so that both orders are handled;
        // build metadata and trailing loader tokens are cut off afterwards.
        String minecraftVersion = McmModService.minecraftVersion().toLowerCase(Locale.ROOT).replace('_', '-');
        comparable = comparable.replaceFirst("^(?:fabric|forge|neoforge|neo|quilt|loader|mc|minecraft)[-+\\s]+", "");
        if (!minecraftVersion.isBlank()) comparable = comparable.replaceFirst("^" + Pattern.quote(minecraftVersion) + "[-+\\s]+", "");
        comparable = comparable.replaceFirst("^(?:fabric|forge|neoforge|neo|quilt|loader|mc|minecraft)[-+\\s]+", "");
        if (!minecraftVersion.isBlank()) comparable = comparable.replaceFirst("^" + Pattern.quote(minecraftVersion) + "[-+\\s]+", "");
        // Everything from the first '+' on is dropped, e.g. "2.0.0+build.5" becomes "2.0.0".
        int buildSeparator = comparable.indexOf('+');
        if (buildSeparator >= 0) comparable = comparable.substring(0, buildSeparator);
        // Removes a trailing loader or Minecraft tag with everything after it, e.g. "2.0.0-mc1.21"
        // becomes "2.0.0"; the next line removes dotted endings such as "2.0.0.fabric".
        comparable = comparable.replaceAll("(?i)([-+](?:fabric|forge|neoforge|neo|quilt|loader|mc|minecraft).*)$", "");
        comparable = comparable.replaceAll("(?i)(?:[-.](?:fabric|forge|neoforge|neo|quilt|loader|mc|minecraft))+$", "");
        return comparable.trim();
    }

    /**
     * Verifies the project through fetchVerifiedModrinthProject, stores its page link and queries
     * its Fabric versions, limited to the exact Minecraft version when asked and known. The first
     * element of the answer is taken as the latest; missing or failed answers give "".
     */
    private String fetchLatestModrinthVersion(String lookup, boolean exactMinecraftVersion, McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        JsonElement project = fetchVerifiedModrinthProject(mod, lookup);
        if (!project.isJsonObject()) return "";
        JsonElement slugElement = project.getAsJsonObject().get("slug");
        String resolved = slugElement != null && slugElement.isJsonPrimitive() && !slugElement.getAsString().isBlank()
                ? slugElement.getAsString() : lookup;
        cacheModrinthPageLink(mod, project);
        // URLEncoder turns spaces into '+', which in a path segment is replaced by %20.
        String slug = URLEncoder.encode(resolved, StandardCharsets.UTF_8).replace("+", "%20");
        // The loaders value is the JSON list ["fabric"] percent-encoded; game_versions below
        // follows the same form.
        StringBuilder url = new StringBuilder("https://api.modrinth.com/v2/project/").append(slug).append("/version?loaders=%5B%22fabric%22%5D");
        String minecraftVersion = McmModService.minecraftVersion();
        if (exactMinecraftVersion && !minecraftVersion.isBlank()) {
            url.append("&game_versions=%5B%22").append(URLEncoder.encode(minecraftVersion, StandardCharsets.UTF_8).replace("+", "%20")).append("%22%5D");
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.toString())).timeout(UPDATE_REQUEST_TIMEOUT).header("User-Agent", "MCM/mcm").GET().build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return "";
        JsonElement element = JsonParser.parseString(response.body());
        if (!element.isJsonArray()) return "";
        JsonArray versions = element.getAsJsonArray();
        if (versions.isEmpty() || !versions.get(0).isJsonObject()) return "";
        JsonElement versionNumber = versions.get(0).getAsJsonObject().get("version_number");
        return versionNumber != null && versionNumber.isJsonPrimitive() ? versionNumber.getAsString() : "";
    }

    /**
     * Same versions query as the three-argument form, with the slug taken from
     * resolveModrinthProjectSlug.
     */
    private String fetchLatestModrinthVersion(String lookup, boolean exactMinecraftVersion) throws IOException, InterruptedException {
        String resolved = resolveModrinthProjectSlug(lookup);
        if (resolved.isBlank()) return "";
        String slug = URLEncoder.encode(resolved, StandardCharsets.UTF_8).replace("+", "%20");
        StringBuilder url = new StringBuilder("https://api.modrinth.com/v2/project/").append(slug).append("/version?loaders=%5B%22fabric%22%5D");
        String minecraftVersion = McmModService.minecraftVersion();
        if (exactMinecraftVersion && !minecraftVersion.isBlank()) {
            url.append("&game_versions=%5B%22").append(URLEncoder.encode(minecraftVersion, StandardCharsets.UTF_8).replace("+", "%20")).append("%22%5D");
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.toString())).timeout(UPDATE_REQUEST_TIMEOUT).header("User-Agent", "MCM/mcm").GET().build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return "";
        JsonElement element = JsonParser.parseString(response.body());
        if (!element.isJsonArray()) return "";
        JsonArray versions = element.getAsJsonArray();
        if (versions.isEmpty() || !versions.get(0).isJsonObject()) return "";
        JsonElement versionNumber = versions.get(0).getAsJsonObject().get("version_number");
        return versionNumber != null && versionNumber.isJsonPrimitive() ? versionNumber.getAsString() : "";
    }

    /**
     * The project endpoint accepts a slug or an id and answers with the project's own slug. A
     * missing project gives "".
     */
    private String resolveModrinthProjectSlug(String lookup) throws IOException, InterruptedException {
        return jsonString(fetchExactModrinthProject(lookup), "slug");
    }

    /**
     * Takes the changelog of the first Fabric version the project lists, for any Minecraft
     * version, with Markdown simplified; non-2xx answers and empty lists give "".
     */
    private String fetchModrinthChangelog(String slug) throws IOException, InterruptedException {
        String encodedSlug = URLEncoder.encode(slug, StandardCharsets.UTF_8).replace("+", "%20");
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.modrinth.com/v2/project/" + encodedSlug + "/version?loaders=%5B%22fabric%22%5D"))
                .timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .GET()
                .build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return "";
        JsonElement versions = JsonParser.parseString(response.body());
        // As in fetchLatestModrinthVersion, the first entry is the newest Fabric version.
        if (!versions.isJsonArray() || versions.getAsJsonArray().isEmpty()) return "";
        return simplifyMarkdown(jsonString(versions.getAsJsonArray().get(0), "changelog"));
    }

    /**
     * Reads the project's icon_url and downloads it; a missing url or a non-2xx download gives an
     * empty array, which requestModrinthIcon does not store.
     */
    private byte[] fetchModrinthIcon(String lookup) throws IOException, InterruptedException {
        String iconUrl = jsonString(fetchExactModrinthProject(lookup), "icon_url");
        if (iconUrl.isBlank()) return new byte[0];
        HttpRequest request = HttpRequest.newBuilder(URI.create(iconUrl))
                .timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .GET()
                .build();
        HttpResponse<byte[]> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray());
        return response.statusCode() >= 200 && response.statusCode() < 300 ? response.body() : new byte[0];
    }

    /**
     * Keeps the line structure for wrapPlainText. Images, tags, code fences and rules are dropped,
     * links keep their text, and heading, quote and emphasis marks are removed.
     */
    private String simplifyMarkdown(String markdown) {
        // Order matters: tags are stripped before entities are decoded, so an escaped "&lt;b&gt;"
        // stays visible as text, and list markers become "- " before asterisks are removed, so "*
        // item" keeps its marker. E.g. "## Title" becomes "Title", "**bold**" becomes "bold" and
        // "[site](url)" becomes "site"; three or more newlines shrink to one blank line.
        return decodeHtmlEntities(HTML_TAG_PATTERN.matcher(markdown == null ? "" : markdown.replace("\r\n", "\n")).replaceAll("")
                .replaceAll("!\\[[^\\]]*\\]\\([^)]*\\)", "")
                .replaceAll("\\[([^\\]]*)\\]\\([^)]*\\)", "$1")
                .replaceAll("(?m)^[ \\t]*(?:```.*|[-*_]{3,}[ \\t]*)$", "")
                .replaceAll("(?m)^[ \\t]*(?:#{1,6}|>+)[ \\t]*", "")
                .replaceAll("(?m)^[ \\t]*[-*+][ \\t]+", "- ")
                .replaceAll("\\*+|__|~~|`", ""))
                .replaceAll("\n{3,}", "\n\n")
                .trim();
    }

    // ---------------------------------------------------------------------
    // Modrinth identity verification
    // ---------------------------------------------------------------------

    private JsonElement fetchExactModrinthProject(String lookup) throws IOException, InterruptedException {
        // Blank lookups and non-2xx answers both give an empty JSON object, so callers read
        // missing keys as "" through jsonString.
        if (lookup == null || lookup.isBlank()) return JsonParser.parseString("{}");
        String encodedLookup = URLEncoder.encode(lookup, StandardCharsets.UTF_8).replace("+", "%20");
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.modrinth.com/v2/project/" + encodedLookup))
                .timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .GET()
                .build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return JsonParser.parseString("{}");
        return JsonParser.parseString(response.body());
    }

    /**
     * Tries the lookup directly; when that project fails the checks, it walks up to eight search
     * hits that pass the hit check, verifies each fully, and returns the first that passes after
     * storing its page link. No match gives an empty object.
     */
    private JsonElement fetchVerifiedModrinthProject(McmModService.DiscoveredMod mod, String lookup) throws IOException, InterruptedException {
        JsonElement exact = fetchExactModrinthProject(lookup);
        if (isVerifiedModrinthProject(exact, lookup, mod)) {
            cacheModrinthPageLink(mod, exact);
            return exact;
        }

        // A slug guess can exist for a different project. Search provides the canonical project_id,
        // but the returned hit is never trusted by itself: it is checked again together with the
        // complete Modrinth project identity and author membership before its link is stored.
        JsonArray hits = fetchModrinthSearchHits(lookup);
        for (JsonElement hit : hits) {
            if (!hit.isJsonObject()) continue;
            JsonObject hitObject = hit.getAsJsonObject();
            String slug = jsonString(hit, "slug");
            // Hits without a slug are fetched by project_id.
            if (slug.isBlank()) slug = jsonString(hit, "project_id");
            if (slug.isBlank() || !isModrinthSearchHitCompatible(hitObject, lookup, mod)) continue;
            JsonElement project = fetchExactModrinthProject(slug);
            if (isVerifiedModrinthProject(project, lookup, mod)) {
                cacheModrinthPageLink(mod, project);
                return project;
            }
        }
        return JsonParser.parseString("{}");
    }

    /**
     * Searches Fabric mods, limited to the running Minecraft version when known, up to 8 hits. The
     * facets are a JSON list of lists, each inner list one required condition. Non-2xx answers,
     * non-object bodies and missing hits give an empty array.
     */
    private JsonArray fetchModrinthSearchHits(String lookup) throws IOException, InterruptedException {
        if (lookup == null || lookup.isBlank()) return new JsonArray();
        String minecraftVersion = McmModService.minecraftVersion();
        String facets = minecraftVersion.isBlank()
                ? "[[\"project_type:mod\"],[\"categories:fabric\"]]"
                : "[[\"project_type:mod\"],[\"categories:fabric\"],[\"versions:" + minecraftVersion + "\"]]";
        String url = "https://api.modrinth.com/v2/search?limit=8&query="
                + URLEncoder.encode(lookup, StandardCharsets.UTF_8).replace("+", "%20")
                + "&facets=" + URLEncoder.encode(facets, StandardCharsets.UTF_8).replace("+", "%20");
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .GET()
                .build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return new JsonArray();
        JsonElement search = JsonParser.parseString(response.body());
        if (!search.isJsonObject()) return new JsonArray();
        JsonElement hits = search.getAsJsonObject().get("hits");
        return hits != null && hits.isJsonArray() ? hits.getAsJsonArray() : new JsonArray();
    }

    /**
     * A project must pass both the identity and the author check. The slug falls back to the
     * lookup when the project has none and is used to fetch the member list.
     */
    private boolean isVerifiedModrinthProject(JsonElement project, String lookup, McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        if (project == null || !project.isJsonObject()) return false;
        String slug = jsonString(project, "slug");
        if (slug.isBlank()) slug = lookup;
        return isModrinthProjectIdentityCompatible(project, slug, lookup, mod)
                && isModrinthAuthorCompatible(project, slug, lookup, mod);
    }

    /**
     * Quick check on a search hit before its full project is fetched. A normalized slug, title or
     * project_id equal to the normalized mod id, display name or lookup passes, e.g. id
     * "sodium-extra" and slug "sodium-extra" both become "sodiumextra"; otherwise the hit's author
     * must be one of the mod's author tokens.
     */
    private boolean isModrinthSearchHitCompatible(JsonObject hit, String lookup, McmModService.DiscoveredMod mod) {
        if (hit == null || mod == null) return false;
        Set<String> localIds = Set.copyOf(List.of(
                normalizedLookup(mod.modId()),
                normalizedLookup(mod.displayName()),
                normalizedLookup(mod.displayName().replace(" ", "-")),
                normalizedLookup(lookup)
        ));
        Set<String> remoteIds = new LinkedHashSet<>();
        remoteIds.add(normalizedLookup(jsonString(hit, "slug")));
        remoteIds.add(normalizedLookup(jsonString(hit, "title")));
        remoteIds.add(normalizedLookup(jsonString(hit, "project_id")));
        for (String remoteId : remoteIds) {
            if (!remoteId.isBlank() && localIds.contains(remoteId)) return true;
        }
        Set<String> localAuthors = normalizedAuthorTokens(mod.authorLine());
        String remoteAuthor = normalizedLookup(jsonString(hit, "author"));
        return !remoteAuthor.isBlank() && localAuthors.contains(remoteAuthor);
    }

    /**
     * Stores the project page link when the project has a slug; nothing otherwise.
     */
    private void cacheModrinthPageLink(McmModService.DiscoveredMod mod, JsonElement project) {
        if (mod == null || project == null || !project.isJsonObject()) return;
        String slug = jsonString(project, "slug");
        if (!slug.isBlank()) GLOBAL_MODRINTH_PAGE_LINKS.put(mod.modId(), "https://modrinth.com/mod/" + slug);
    }

    /**
     * An empty member list, including one from a failed request, passes only when the mod is
     * Modrinth-verified and this lookup is its own updateLookup. A mod without author tokens falls
     * back to the identity check; otherwise one shared normalized name is enough.
     */
    private boolean isModrinthAuthorCompatible(JsonElement project, String slug, String lookup, McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        if (mod == null || project == null || !project.isJsonObject()) return false;
        Set<String> localAuthors = normalizedAuthorTokens(mod.authorLine());
        Set<String> projectAuthors = fetchModrinthProjectAuthors(slug);
        if (projectAuthors.isEmpty()) return mod.modrinthVerified() && normalizedLookup(mod.updateLookup()).equals(normalizedLookup(lookup));
        if (localAuthors.isEmpty()) return isModrinthProjectIdentityCompatible(project, slug, lookup, mod);
        for (String localAuthor : localAuthors) {
            if (projectAuthors.contains(localAuthor)) return true;
        }
        return false;
    }

    /**
     * Collects normalized usernames and display names of the project's members; non-2xx and
     * malformed answers give an empty set.
     */
    private Set<String> fetchModrinthProjectAuthors(String slug) throws IOException, InterruptedException {
        if (slug == null || slug.isBlank()) return Set.of();
        String encodedSlug = URLEncoder.encode(slug, StandardCharsets.UTF_8).replace("+", "%20");
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.modrinth.com/v2/project/" + encodedSlug + "/members"))
                .timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .GET()
                .build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return Set.of();
        JsonElement members = JsonParser.parseString(response.body());
        if (!members.isJsonArray()) return Set.of();
        Set<String> authors = ConcurrentHashMap.newKeySet();
        for (JsonElement member : members.getAsJsonArray()) {
            if (!member.isJsonObject()) continue;
            JsonElement user = member.getAsJsonObject().get("user");
            if (user == null || !user.isJsonObject()) continue;
            addNormalizedAuthor(authors, jsonString(user, "username"));
            addNormalizedAuthor(authors, jsonString(user, "name"));
        }
        return authors;
    }

    /**
     * "" for a non-object element, a missing key or a non-primitive value; numbers and booleans
     * come back as their text.
     */
    private String jsonString(JsonElement element, String key) {
        if (element == null || !element.isJsonObject()) return "";
        JsonElement value = element.getAsJsonObject().get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /**
     * Returns the whole normalized line plus each part split at commas, semicolons, " und ", " and
     * " and "&", e.g. "Foo & Bar Team" gives "foobarteam", "foo" and "barteam". Blank lines and
     * the literal values "unbekannt" and "unknown" give an empty set.
     */
    private Set<String> normalizedAuthorTokens(String authorLine) {
        if (authorLine == null || authorLine.isBlank() || "unbekannt".equalsIgnoreCase(authorLine) || "unknown".equalsIgnoreCase(authorLine)) return Set.of();
        Set<String> authors = ConcurrentHashMap.newKeySet();
        addNormalizedAuthor(authors, authorLine);
        for (String part : authorLine.split("(?i),|;|\\s+und\\s+|\\s+and\\s+|\\s*&\\s*")) addNormalizedAuthor(authors, part);
        return authors;
    }

    /**
     * Blank results and the bare word "by" are not added.
     */
    private void addNormalizedAuthor(Set<String> authors, String value) {
        String normalized = normalizedLookup(value);
        if (!normalized.isBlank() && !"by".equals(normalized)) authors.add(normalized);
    }

    /**
     * Lower case with every run of characters outside a-z and 0-9 removed, e.g. "Sodium Extra!"
     * becomes "sodiumextra"; letters outside ASCII are removed as well, and null gives "".
     */
    private String normalizedLookup(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
    }

    /**
     * Passes at once when the mod is Modrinth-verified and the lookup is its own updateLookup.
     * Otherwise a normalized slug, title or project_id must equal the normalized mod id or display
     * name; unlike the hit check, the lookup text itself does not count.
     */
    private boolean isModrinthProjectIdentityCompatible(JsonElement project, String slug, String lookup, McmModService.DiscoveredMod mod) {
        if (mod == null || project == null || !project.isJsonObject()) return false;
        if (mod.modrinthVerified() && normalizedLookup(mod.updateLookup()).equals(normalizedLookup(lookup))) return true;
        Set<String> localIds = Set.copyOf(List.of(
                normalizedLookup(mod.modId()),
                normalizedLookup(mod.displayName()),
                normalizedLookup(mod.displayName().replace(" ", "-"))
        ));
        Set<String> remoteIds = new LinkedHashSet<>();
        remoteIds.add(normalizedLookup(slug));
        remoteIds.add(normalizedLookup(jsonString(project, "slug")));
        remoteIds.add(normalizedLookup(jsonString(project, "title")));
        remoteIds.add(normalizedLookup(jsonString(project, "project_id")));
        for (String remoteId : remoteIds) {
            if (!remoteId.isBlank() && localIds.contains(remoteId)) return true;
        }
        return false;
    }

    /** Reloads the quick settings of the selected mod for the current scope and shows the given status. */
    private void reloadQuickEntries(class_2561 message) {
        if (selectedMod == null) {
            return;
        }
        quickEntries.clear();
        quickEntries.addAll(McmModService.loadQuickSettings(selectedMod, Mcm.configScope()));
        clampQuickScrollOffset();
        status = message;
        refreshQuickControls();
        updateFooterButtons();
    }

    /** Rediscovers mods and reapplies translations, keeping the current selection when it is still listed. */
    private void reloadLocalizedData() {
        String selectedModId = selectedMod == null ? null : selectedMod.modId();
        allMods.clear();
        allMods.addAll(McmModService.discoverMods());
        refreshLocalizedWidgets();
        // refreshFilteredMods may pick the first mod because the list now holds new objects; the
        // loop below restores the previous selection by id when that mod is still listed.
        refreshFilteredMods();
        if (selectedModId != null) {
            for (McmModService.DiscoveredMod mod : filteredMods) {
                if (selectedModId.equals(mod.modId())) {
                    setSelectedMod(mod);
                    return;
                }
            }
        }
    }

    /** Applies the current translation catalogue to every visible label and button. */
    private void refreshLocalizedWidgets() {
        searchBox.method_47404(white(McmI18n.component("mcm.search.short")));
        searchBox.method_47400(class_7919.method_47407(McmI18n.component("mcm.search")));
        filterButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.filter.dropdown")));
        infoTabButton.method_25355(white(McmI18n.component("mcm.action.info")));
        quickTabButton.method_25355(white(McmI18n.component("mcm.action.quick_settings")));
        textTabButton.method_25355(white(McmI18n.component("mcm.action.text_editor")));
        refreshScopeButton();
        scopeButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.quick.scope_cycle")));
        updateAllButton.method_25355(white(McmI18n.component("mcm.action.update_check_all")));
        settingsButton.method_25355(white(McmI18n.component("mcm.action.settings")));
        settingsTextEditorButton.method_25355(settingToggleLabel(Mcm.showTextEditorTab()));
        settingsScopeButton.method_25355(settingToggleLabel(Mcm.showScopeButton()));
        settingsBorderColorButton.method_25355(white(class_2561.method_43470(Mcm.menuBorderColorHex())));
        settingsButtonColorButton.method_25355(white(class_2561.method_43470(Mcm.buttonColorHex())));
        settingsBackgroundColorButton.method_25355(white(class_2561.method_43470(Mcm.backgroundColorHex())));
        settingsScrollbarColorButton.method_25355(white(class_2561.method_43470(Mcm.scrollbarBorderColorHex())));
        settingsTextColorButton.method_25355(white(class_2561.method_43470(Mcm.textColorHex())));
        settingsSelectedModColorButton.method_25355(white(class_2561.method_43470(Mcm.selectedModColorHex())));
        websiteButton.method_25355(white(McmI18n.component("mcm.action.website")));
        updateButton.method_25355(white(McmI18n.component("mcm.action.update_check")));
        issuesButton.method_25355(white(McmI18n.component("mcm.action.issues")));
        reloadButton.method_25355(white(McmI18n.component("mcm.action.reload")));
        saveButton.method_25355(white(McmI18n.component("mcm.action.save")));
        hotkeysButton.method_25355(white(McmI18n.component("mcm.action.hotkeys")));
        hotkeysButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.action.hotkeys.description")));
        for (class_4185 button : quickApplyButtons) {
            button.method_25355(white(McmI18n.component("mcm.action.apply")));
        }
        refreshFilterButton();
    }

    /** Updates the scope button label with the current scope and dropdown state. */
    private void refreshScopeButton() {
        scopeButton.method_25355(white(
                class_2561.method_43473()
                        .method_10852(McmI18n.component("mcm.settings.scope"))
                        .method_10852(class_2561.method_43470(" "))
                        .method_10852(class_2561.method_43470(McmModService.scopeLabel(Mcm.configScope())))
                        .method_10852(class_2561.method_43470(scopeDropdownOpen ? " ^" : " v"))
        ));
    }

    /** Refreshes visibility-sensitive controls after MCM-owned settings change. */
    public void refreshDisplaySettings() {
        // Leaves TEXT first, preferring QUICK when the selection has quick settings.
        if (viewMode == ViewMode.TEXT && !Mcm.showTextEditorTab()) {
            viewMode = selectedMod != null && selectedMod.hasQuickSettings(Mcm.configScope()) ? ViewMode.QUICK : ViewMode.INFO;
        }
        refreshLocalizedWidgets();
        refreshRightPane();
    }

    /**
     * Centered 190 x 264 panel over a dimmed screen, a label every 28 px from top + 37 and color
     * previews at left + 76; on an 854 x 480 screen it sits at (332, 108). isSettingsPopupArea and
     * updateSettingsPopupButtons use the same rectangle, the buttons at left + 98 from top + 32
     * on.
     */
    private void renderSettingsPopup(class_332 guiGraphics) {
        int width = 190;
        int height = 264;
        int left = (this.field_22789 - width) / 2;
        int top = (this.field_22790 - height) / 2;
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);
        McmScreenUtil.renderPanelBackground(guiGraphics, left, top, left + width, top + height);
        guiGraphics.method_27534(this.field_22793, white(McmI18n.component("mcm.settings.title")), left + width / 2, top + 10, Mcm.textColor());
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.text_editor")), left + 16, top + 37, Mcm.textColor(), 0x80000000);
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.scope")), left + 16, top + 65, Mcm.textColor(), 0x80000000);
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.border")), left + 16, top + 93, Mcm.textColor(), 0x80000000);
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.button")), left + 16, top + 121, Mcm.textColor(), 0x80000000);
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.background")), left + 16, top + 149, Mcm.textColor(), 0x80000000);
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.scrollbar")), left + 16, top + 177, Mcm.textColor(), 0x80000000);
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.text")), left + 16, top + 205, Mcm.textColor(), 0x80000000);
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.selected_mod")), left + 16, top + 233, Mcm.textColor(), 0x80000000);
        renderColorPreview(guiGraphics, left + 76, top + 90, Mcm.menuBorderColor());
        renderColorPreview(guiGraphics, left + 76, top + 118, Mcm.buttonColor());
        renderColorPreview(guiGraphics, left + 76, top + 146, Mcm.backgroundColor());
        renderColorPreview(guiGraphics, left + 76, top + 174, Mcm.scrollbarBorderColor());
        renderColorPreview(guiGraphics, left + 76, top + 202, Mcm.textColor());
        renderColorPreview(guiGraphics, left + 76, top + 230, Mcm.selectedModColor());
    }

    private boolean isSettingsPopupArea(double mouseX, double mouseY) {
        int height = 264;
        int left = (this.field_22789 - 190) / 2;
        int top = (this.field_22790 - height) / 2;
        return isWithin(mouseX, mouseY, left, top, 190, height);
    }

    private boolean isSettingsButtonArea(double mouseX, double mouseY) {
        return isWithin(mouseX, mouseY, this.settingsButton.method_46426(), this.settingsButton.method_46427(), this.settingsButton.method_25368(), this.settingsButton.method_25364());
    }

    /**
     * Does nothing until the buttons it checks exist. Moves each popup button into its row, sets
     * field_22764 and field_22763 to settingsPopupOpen, relabels them with the current values,
     * then updates the color popup controls.
     */
    private void updateSettingsPopupButtons() {
        if (this.settingsTextEditorButton != null && this.settingsScopeButton != null && this.settingsBorderColorButton != null && this.settingsScrollbarColorButton != null && this.colorApplyButton != null) {
            int width = 190;
            int height = 264;
            int left = (this.field_22789 - width) / 2;
            int top = (this.field_22790 - height) / 2;
            this.settingsTextEditorButton.method_46421(left + 98);
            this.settingsTextEditorButton.method_46419(top + 32);
            this.settingsScopeButton.method_46421(left + 98);
            this.settingsScopeButton.method_46419(top + 60);
            this.settingsBorderColorButton.method_46421(left + 98);
            this.settingsBorderColorButton.method_46419(top + 88);
            this.settingsButtonColorButton.method_46421(left + 98);
            this.settingsButtonColorButton.method_46419(top + 116);
            this.settingsBackgroundColorButton.method_46421(left + 98);
            this.settingsBackgroundColorButton.method_46419(top + 144);
            this.settingsScrollbarColorButton.method_46421(left + 98);
            this.settingsScrollbarColorButton.method_46419(top + 172);
            this.settingsTextColorButton.method_46421(left + 98);
            this.settingsTextColorButton.method_46419(top + 200);
            this.settingsSelectedModColorButton.method_46421(left + 98);
            this.settingsSelectedModColorButton.method_46419(top + 228);
            this.settingsTextEditorButton.field_22764 = this.settingsPopupOpen;
            this.settingsScopeButton.field_22764 = this.settingsPopupOpen;
            this.settingsBorderColorButton.field_22764 = this.settingsPopupOpen;
            this.settingsButtonColorButton.field_22764 = this.settingsPopupOpen;
            this.settingsBackgroundColorButton.field_22764 = this.settingsPopupOpen;
            this.settingsScrollbarColorButton.field_22764 = this.settingsPopupOpen;
            this.settingsTextColorButton.field_22764 = this.settingsPopupOpen;
            this.settingsSelectedModColorButton.field_22764 = this.settingsPopupOpen;
            this.settingsTextEditorButton.field_22763 = this.settingsPopupOpen;
            this.settingsScopeButton.field_22763 = this.settingsPopupOpen;
            this.settingsBorderColorButton.field_22763 = this.settingsPopupOpen;
            this.settingsButtonColorButton.field_22763 = this.settingsPopupOpen;
            this.settingsBackgroundColorButton.field_22763 = this.settingsPopupOpen;
            this.settingsScrollbarColorButton.field_22763 = this.settingsPopupOpen;
            this.settingsTextColorButton.field_22763 = this.settingsPopupOpen;
            this.settingsSelectedModColorButton.field_22763 = this.settingsPopupOpen;
            this.settingsTextEditorButton.method_25355(settingToggleLabel(Mcm.showTextEditorTab()));
            this.settingsScopeButton.method_25355(settingToggleLabel(Mcm.showScopeButton()));
            this.settingsBorderColorButton.method_25355(white(class_2561.method_43470(Mcm.menuBorderColorHex())));
            this.settingsButtonColorButton.method_25355(white(class_2561.method_43470(Mcm.buttonColorHex())));
            this.settingsBackgroundColorButton.method_25355(white(class_2561.method_43470(Mcm.backgroundColorHex())));
            this.settingsScrollbarColorButton.method_25355(white(class_2561.method_43470(Mcm.scrollbarBorderColorHex())));
            this.settingsTextColorButton.method_25355(white(class_2561.method_43470(Mcm.textColorHex())));
            this.settingsSelectedModColorButton.method_25355(white(class_2561.method_43470(Mcm.selectedModColorHex())));
            this.updateColorPopupControls();
        }
    }

    /**
     * Seeds pendingColorHex and the picker with the target's current value, so Apply without
     * changes writes the same value back.
     */
    private void openColorPicker(ColorTarget target) {
        this.activeColorTarget = target;
        this.colorPopupOpen = true;
        this.pendingColorHex = this.colorValue(target);
        this.colorPickerWidget.setColor(HexColor.parse(this.pendingColorHex));
        this.colorPickerWidget.field_22764 = true;
        this.updateColorPopupControls();
    }

    /**
     * Clears the picker's field_22764 and passes false to its method_25365; the buttons follow
     * through updateColorPopupControls.
     */
    private void closeColorPicker() {
        this.colorPopupOpen = false;
        if (this.colorPickerWidget != null) {
            this.colorPickerWidget.field_22764 = false;
            this.colorPickerWidget.method_25365(false);
        }

        this.updateColorPopupControls();
    }

    /**
     * Sanitizes the chosen hex with the current value as fallback, writes it to the target's
     * config entry, saves, closes the picker and relabels the settings buttons.
     */
    private void applyColorPicker() {
        String color = Mcm.sanitizeHexColor(this.pendingColorHex, this.colorValue(this.activeColorTarget));
        switch (this.activeColorTarget) {
            case BORDER -> McmConfigStore.INSTANCE.set(Mcm.MENU_BORDER_COLOR, color);
            case BUTTON -> McmConfigStore.INSTANCE.set(Mcm.BUTTON_COLOR, color);
            case BACKGROUND -> McmConfigStore.INSTANCE.set(Mcm.BACKGROUND_COLOR, color);
            case SCROLLBAR -> McmConfigStore.INSTANCE.set(Mcm.SCROLLBAR_BORDER_COLOR, color);
            case TEXT -> McmConfigStore.INSTANCE.set(Mcm.TEXT_COLOR, color);
            case SELECTED_MOD -> McmConfigStore.INSTANCE.set(Mcm.SELECTED_MOD_COLOR, color);
            default -> {
            }
        }

        McmConfigStore.INSTANCE.save();
        this.closeColorPicker();
        this.updateSettingsPopupButtons();
    }

    /**
     * Places the picker 18 px and 38 px inside the popup and both buttons 28 px above its bottom,
     * apply at width - 148 and cancel at width - 76; in the 396 px popup cancel ends 12 px before
     * the edge.
     */
    private void updateColorPopupControls() {
        if (this.colorPickerWidget != null && this.colorApplyButton != null && this.colorCancelButton != null) {
            int width = this.colorPopupWidth();
            int height = this.colorPopupHeight();
            int left = this.colorPopupX();
            int top = this.colorPopupY();
            this.colorPickerWidget.method_46421(left + COLOR_POPUP_HORIZONTAL_PADDING);
            this.colorPickerWidget.method_46419(top + COLOR_POPUP_TOP_PADDING);
            this.colorPickerWidget.method_25358(COLOR_PICKER_WIDTH);
            this.colorApplyButton.method_46421(left + width - 148);
            this.colorApplyButton.method_46419(top + height - 28);
            this.colorCancelButton.method_46421(left + width - 76);
            this.colorCancelButton.method_46419(top + height - 28);
            this.colorPickerWidget.field_22764 = this.colorPopupOpen;
            this.colorApplyButton.field_22764 = this.colorPopupOpen;
            this.colorApplyButton.field_22763 = this.colorPopupOpen;
            this.colorCancelButton.field_22764 = this.colorPopupOpen;
            this.colorCancelButton.field_22763 = this.colorPopupOpen;
        }
    }

    /**
     * Darker dim layer than the settings popup, the target name at the top left, a preview of the
     * pending color at the top right and the sanitized hex 42 px above the bottom.
     */
    private void renderColorPickerPopup(class_332 guiGraphics) {
        int width = this.colorPopupWidth();
        int height = this.colorPopupHeight();
        int left = this.colorPopupX();
        int top = this.colorPopupY();
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        McmScreenUtil.renderPanelBackground(guiGraphics, left, top, left + width, top + height);
        guiGraphics.method_60649(this.field_22793, white(this.activeColorTarget.label()), left + COLOR_POPUP_HORIZONTAL_PADDING, top + 8, Mcm.textColor(), 0x80000000);
        int previewColor = this.parsePreviewColor(this.pendingColorHex, this.activeColorTarget);
        renderColorPreview(guiGraphics, left + width - COLOR_POPUP_HORIZONTAL_PADDING - 18, top + 7, previewColor);
        guiGraphics.method_60649(this.field_22793, white(class_2561.method_43470(Mcm.sanitizeHexColor(this.pendingColorHex, this.colorValue(this.activeColorTarget)))), left + COLOR_POPUP_HORIZONTAL_PADDING, top + height - 42, Mcm.textColor(), 0x80000000);
    }

    private boolean isColorPopupArea(double mouseX, double mouseY) {
        return isWithin(mouseX, mouseY, this.colorPopupX(), this.colorPopupY(), this.colorPopupWidth(), this.colorPopupHeight());
    }

    private int colorPopupWidth() {
        return 396;
    }

    private int colorPopupHeight() {
        // 146 + button height + 20, e.g. 186 with 20 px buttons; it reads colorApplyButton, so
        // that button must exist first.
        return 146 + this.colorApplyButton.method_25364() + 8 + 12;
    }

    private int colorPopupX() {
        return (this.field_22789 - this.colorPopupWidth()) / 2;
    }

    private int colorPopupY() {
        return (this.field_22790 - this.colorPopupHeight()) / 2;
    }

    /**
     * 16 px rounded square with a 1 px white border around the color.
     */
    private void renderColorPreview(class_332 guiGraphics, int x, int y, int color) {
        McmScreenUtil.fillRoundedRect(guiGraphics, x, y, x + 16, y + 16, OPAQUE_WHITE, 4);
        McmScreenUtil.fillRoundedRect(guiGraphics, x + 1, y + 1, x + 15, y + 15, color, 3);
    }

    /**
     * Drops the first character of the sanitized hex and parses the rest in base 16 as an opaque
     * color, e.g. "#336699" gives 0xFF336699; when parsing fails the fixed 0xFFFF00FF is drawn.
     */
    private int parsePreviewColor(String value, ColorTarget fallbackTarget) {
        String fallbackHex = this.colorValue(fallbackTarget);
        String sanitized = Mcm.sanitizeHexColor(value, fallbackHex);

        try {
            return 0xFF000000 | Integer.parseInt(sanitized.substring(1), 16);
        } catch (NumberFormatException exception) {
            return 0xFFFF00FF;
        }
    }

    /**
     * Replaces the top byte with alpha clamped to 0..255, e.g. withAlpha(0xFF336699, 170) gives
     * 0xAA336699.
     */
    private int withAlpha(int color, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | color & 0x00FFFFFF;
    }

    /**
     * Current config hex per target; the switch covers all six constants.
     */
    private String colorValue(ColorTarget target) {
        return switch (target) {
            case BORDER -> Mcm.menuBorderColorHex();
            case BUTTON -> Mcm.buttonColorHex();
            case BACKGROUND -> Mcm.backgroundColorHex();
            case SCROLLBAR -> Mcm.scrollbarBorderColorHex();
            case TEXT -> Mcm.textColorHex();
            case SELECTED_MOD -> Mcm.selectedModColorHex();
        };
    }

    /**
     * The button names the mode it switches to, not the one shown.
     */
    private void refreshInfoToggleButton() {
        if (this.infoToggleButton == null) {
            return;
        }

        this.infoToggleButton.method_25355(white(this.infoPaneMode == InfoPaneMode.DESCRIPTION ? McmI18n.component("mcm.info.show_changelog") : McmI18n.component("mcm.info.show_description")));
    }

    /**
     * Only the text of the mode in view is requested.
     */
    private void requestSelectedModrinthContent() {
        if (this.selectedMod == null) {
            return;
        }

        if (this.infoPaneMode == InfoPaneMode.DESCRIPTION) {
            requestModrinthDescription(this.selectedMod);
        } else {
            requestModrinthChangelog(this.selectedMod);
        }
    }

    /**
     * Called on each draw; the request below starts at most one fetch per mod, and the loading
     * text shows until a result is cached.
     */
    private String selectedModrinthDescription() {
        if (this.selectedMod == null) {
            return "";
        } else {
            String key = this.selectedMod.modId();
            requestModrinthDescription(this.selectedMod);
            return MODRINTH_DESCRIPTIONS.getOrDefault(key, McmI18n.translate("mcm.info.loading"));
        }
    }

    /**
     * Same pattern for the changelog; without a selection the no-Modrinth text comes back.
     */
    private String selectedModrinthChangelog() {
        if (this.selectedMod == null) {
            return McmI18n.translate("mcm.info.no_modrinth");
        } else {
            String key = this.selectedMod.modId();
            requestModrinthChangelog(this.selectedMod);
            return MODRINTH_CHANGELOGS.getOrDefault(key, McmI18n.translate("mcm.info.loading"));
        }
    }

    /** Fetches a mod description in the background once per mod, falling back to the local description. */
    private void requestModrinthDescription(McmModService.DiscoveredMod mod) {
        if (mod != null && !MODRINTH_DESCRIPTIONS.containsKey(mod.modId()) && MODRINTH_DESCRIPTION_REQUESTS.add(mod.modId())) {
            CompletableFuture.runAsync(() -> {
                try {
                    // The mod with id "mcm" uses CurseForge only; other mods try Modrinth, then
                    // CurseForge, then their local description. Any exception caches the failed
                    // text, so no second fetch happens while the class is loaded.
                    String description = this.isMcmMod(mod) ? fetchCurseForgeDescription(mod) : fetchFirstModrinthDescription(mod);
                    if (description.isBlank() && !this.isMcmMod(mod)) {
                        description = fetchCurseForgeDescription(mod);
                    }

                    if (description.isBlank()) {
                        description = mod.description();
                    }

                    MODRINTH_DESCRIPTIONS.put(mod.modId(), description.isBlank() ? McmI18n.translate("mcm.info.no_modrinth") : description);
                } catch (Exception ignored) {
                    MODRINTH_DESCRIPTIONS.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
                }
            });
        }
    }

    // Fetches the changelog once per mod in the background and caches the result.
    private void requestModrinthChangelog(McmModService.DiscoveredMod mod) {
        if (mod == null || MODRINTH_CHANGELOGS.containsKey(mod.modId()) || !MODRINTH_CHANGELOG_REQUESTS.add(mod.modId())) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                // Same source order as descriptions but without a local fallback; a blank result
                // caches the no-changelog text.
                String changelog = isMcmMod(mod) ? fetchCurseForgeChangelog(mod) : fetchFirstModrinthChangelog(mod);
                if (changelog.isBlank() && !isMcmMod(mod)) {
                    changelog = fetchCurseForgeChangelog(mod);
                }
                MODRINTH_CHANGELOGS.put(mod.modId(), changelog.isBlank() ? McmI18n.translate("mcm.info.no_changelog") : changelog);
            } catch (Exception ignored) {
                MODRINTH_CHANGELOGS.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
            }
        });
    }

    private boolean isMcmMod(McmModService.DiscoveredMod mod) {
        return mod != null && "mcm".equals(mod.modId());
    }

    /**
     * Ordered, duplicate-free guesses: metadata lookup, mod id, display name, its hyphenated
     * lower-case form and, for names ending in " mod", both forms without that word. E.g. "Better
     * Sky Mod" with id "bettersky" and no lookup gives "bettersky", "Better Sky Mod",
     * "better-sky-mod", "Better Sky", "better-sky".
     */
    private List<String> modrinthLookupCandidates(McmModService.DiscoveredMod mod) {
        LinkedHashSet<String> candidates = new LinkedHashSet<>();
        addLookupCandidate(candidates, mod.updateLookup());
        addLookupCandidate(candidates, mod.modId());
        addLookupCandidate(candidates, mod.displayName());
        addLookupCandidate(candidates, mod.displayName().replace(" ", "-").toLowerCase(Locale.ROOT));
        if (mod.displayName().toLowerCase(Locale.ROOT).endsWith(" mod")) {
            String withoutModSuffix = mod.displayName().substring(0, mod.displayName().length() - 4).trim();
            addLookupCandidate(candidates, withoutModSuffix);
            addLookupCandidate(candidates, withoutModSuffix.replace(" ", "-").toLowerCase(Locale.ROOT));
        }
        return List.copyOf(candidates);
    }

    /**
     * Trims values and skips blanks and the literal "kommt bald", compared ignoring case.
     */
    private void addLookupCandidate(LinkedHashSet<String> candidates, String value) {
        if (value != null && !value.isBlank() && !"kommt bald".equalsIgnoreCase(value.trim())) {
            candidates.add(value.trim());
        }
    }

    /**
     * The first candidate that yields text wins; an exception from any candidate ends the loop and
     * reaches the caller.
     */
    private String fetchFirstModrinthDescription(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        for (String lookup : modrinthLookupCandidates(mod)) {
            String description = fetchVerifiedModrinthDescription(mod, lookup);
            if (!description.isBlank()) return description;
        }
        return "";
    }

    private String fetchFirstModrinthChangelog(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        for (String lookup : modrinthLookupCandidates(mod)) {
            String changelog = fetchVerifiedModrinthChangelog(mod, lookup);
            if (!changelog.isBlank()) return changelog;
        }
        return "";
    }

    /**
     * Prefers the project's full body over its short description, both with Markdown simplified.
     */
    private String fetchVerifiedModrinthDescription(McmModService.DiscoveredMod mod, String lookup) throws IOException, InterruptedException {
        JsonElement project = fetchVerifiedModrinthProject(mod, lookup);
        if (!project.isJsonObject()) return "";
        cacheModrinthPageLink(mod, project);
        JsonElement body = project.getAsJsonObject().get("body");
        if (body != null && body.isJsonPrimitive() && !body.getAsString().isBlank()) {
            return simplifyMarkdown(body.getAsString());
        }
        JsonElement description = project.getAsJsonObject().get("description");
        return description != null && description.isJsonPrimitive() ? simplifyMarkdown(description.getAsString()) : "";
    }

    /**
     * Needs the project's slug for the versions request; a project without one gives "".
     */
    private String fetchVerifiedModrinthChangelog(McmModService.DiscoveredMod mod, String lookup) throws IOException, InterruptedException {
        JsonElement project = fetchVerifiedModrinthProject(mod, lookup);
        if (!project.isJsonObject()) return "";
        String slug = jsonString(project, "slug");
        if (slug.isBlank()) return "";
        cacheModrinthPageLink(mod, project);
        return fetchModrinthChangelog(slug);
    }

    /**
     * Needs a CurseForge-verified mod with a link and a page whose og:title names the mod; returns
     * the description meta, or og:description, as one plain line.
     */
    private String fetchCurseForgeDescription(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        if (mod == null || !mod.curseForgeVerified() || mod.curseForgeUrl().isBlank()) return "";
        String html = fetchCurseForgePage(mod.curseForgeUrl());
        if (html.isBlank() || !isCurseForgePageCompatible(mod.curseForgeUrl(), html, mod)) return "";
        String description = firstHtmlMeta(html, "description");
        if (description.isBlank()) description = firstHtmlMeta(html, "og:description");
        return simplifyHtml(description);
    }

    /**
     * Loads the files page, checks it names the mod, then follows each link to a single file in
     * page order until one gives text: its description meta first, else up to 3000 characters from
     * the word "changelog". Each link tried is one more request.
     */
    private String fetchCurseForgeChangelog(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        if (mod == null || !mod.curseForgeVerified() || mod.curseForgeUrl().isBlank()) return "";
        String filesHtml = fetchCurseForgePage(normalizeCurseForgeFilesUrl(mod.curseForgeUrl()));
        if (filesHtml.isBlank() || !isCurseForgePageCompatible(mod.curseForgeUrl(), filesHtml, mod)) return "";
        Matcher linkMatcher = Pattern.compile("(?is)<a[^>]+href=[\"']([^\"']*/files/\\d+[^\"']*)[\"'][^>]*>").matcher(filesHtml);
        while (linkMatcher.find()) {
            String fileUrl = absoluteCurseForgeUrl(linkMatcher.group(1));
            String fileHtml = fetchCurseForgePage(fileUrl);
            String changelog = firstHtmlMeta(fileHtml, "description");
            if (changelog.isBlank()) changelog = extractCurseForgeSection(fileHtml, "changelog");
            changelog = simplifyHtml(changelog);
            if (!changelog.isBlank()) return changelog;
        }
        return "";
    }

    /**
     * Needs a link and a files page that names the mod; passing stores the page link before the
     * version is read from the file names.
     */
    private String fetchLatestCurseForgeVersion(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        if (mod == null || mod.curseForgeUrl().isBlank()) return "";
        String filesHtml = fetchCurseForgePage(normalizeCurseForgeFilesUrl(mod.curseForgeUrl()));
        if (filesHtml.isBlank() || !isCurseForgePageCompatible(mod.curseForgeUrl(), filesHtml, mod)) return "";
        GLOBAL_CURSEFORGE_PAGE_LINKS.put(mod.modId(), mod.curseForgeUrl());
        // Files are listed newest first. The first file name holding a dotted number gives the
        // label, from that number on and without ".jar", e.g. "sodium-fabric-0.5.8+mc1.20.4.jar"
        // gives "0.5.8+mc1.20.4".
        Matcher fileMatcher = CURSEFORGE_FILE_PATTERN.matcher(filesHtml);
        while (fileMatcher.find()) {
            // Entities are decoded first, so encoded characters in file names are matched as the
            // characters themselves.
            Matcher versionMatcher = Pattern.compile("\\d+(?:\\.\\d+)+\\S*").matcher(decodeHtmlEntities(fileMatcher.group(1)));
            if (versionMatcher.find()) return versionMatcher.group().replaceFirst("(?i)\\.jar$", "");
        }
        return "";
    }

    /**
     * Blank links and the literal "kommt bald" are not requested; non-2xx answers give "".
     */
    private String fetchCurseForgePage(String url) throws IOException, InterruptedException {
        if (url == null || url.isBlank() || "kommt bald".equalsIgnoreCase(url)) return "";
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .header("Accept", "text/html,application/xhtml+xml")
                .GET()
                .build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        return response.statusCode() >= 200 && response.statusCode() < 300 ? response.body() : "";
    }

    /**
     * A project link such as https://www.curseforge.com/minecraft/mc-mods/slug/description becomes
     * .../mc-mods/slug/files. Other values are returned unchanged, so fetchCurseForgePage decides
     * about them.
     */
    private String normalizeCurseForgeFilesUrl(String url) {
        return url == null ? "" : url.replaceFirst("(?i)^(https?://(?:www\\.)?curseforge\\.com/minecraft/[^/?#]+/[^/?#]+).*$", "$1/files");
    }

    /**
     * The link must point to curseforge.com, and the page's og:title must name the mod by its
     * display name or id, compared as normalizedLookup values.
     */
    private boolean isCurseForgePageCompatible(String url, String html, McmModService.DiscoveredMod mod) {
        if (url == null || mod == null || !url.matches("(?i)https?://(?:www\\.)?curseforge\\.com/.*")) return false;
        String title = normalizedLookup(firstHtmlMeta(html, "og:title"));
        String name = normalizedLookup(mod.displayName());
        String id = normalizedLookup(mod.modId());
        // Containment, not equality: mod id "sodium" matches a page whose title normalizes to
        // "sodiumextra". Both sides are normalized, so spacing and punctuation do not matter.
        return (!name.isBlank() && title.contains(name)) || (!id.isBlank() && title.contains(id));
    }

    /**
     * Finds a meta tag by name or property, with content after or before that attribute, and
     * returns its decoded content. The value cannot contain either quote character, and a missing
     * tag gives "".
     */
    private String firstHtmlMeta(String html, String name) {
        if (html == null || html.isBlank()) return "";
        String quotedName = Pattern.quote(name);
        Matcher matcher = Pattern.compile("(?is)<meta\\s+[^>]*(?:name|property)=[\"']" + quotedName + "[\"'][^>]*content=[\"']([^\"']*)[\"'][^>]*>").matcher(html);
        if (matcher.find()) return decodeHtmlEntities(matcher.group(1));
        matcher = Pattern.compile("(?is)<meta\\s+[^>]*content=[\"']([^\"']*)[\"'][^>]*(?:name|property)=[\"']" + quotedName + "[\"'][^>]*>").matcher(html);
        return matcher.find() ? decodeHtmlEntities(matcher.group(1)) : "";
    }

    /**
     * The first case-insensitive occurrence of the section name plus up to 3000 following
     * characters, tags included; simplifyHtml cleans it afterwards.
     */
    private String extractCurseForgeSection(String html, String sectionName) {
        Matcher matcher = Pattern.compile("(?is)" + Pattern.quote(sectionName) + ".{0,3000}").matcher(html == null ? "" : html);
        return matcher.find() ? matcher.group() : "";
    }

    private String absoluteCurseForgeUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        return "https://www.curseforge.com" + (url.startsWith("/") ? url : "/" + url);
    }

    /**
     * Tags become spaces rather than nothing, so words on both sides stay apart, and all
     * whitespace shrinks to single spaces, giving one line. The named replacements run again after
     * decoding, so text decoded to "&lt;" ends as "<".
     */
    private String simplifyHtml(String text) {
        return decodeHtmlEntities(HTML_TAG_PATTERN.matcher(text == null ? "" : text).replaceAll(" "))
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Decodes numeric references and the common named entities. &amp; goes last, so "&amp;lt;"
     * becomes "&lt;" and not "<".
     */
    private String decodeHtmlEntities(String text) {
        // Numeric references take up to five hex or six decimal digits, e.g. "&#38;" and "&#x26;"
        // both become "&". quoteReplacement stops a decoded "$" or "\" from being read as a group
        // reference.
        return Pattern.compile("&#(?:[xX]([0-9a-fA-F]{1,5})|([0-9]{1,6}));").matcher(text == null ? "" : text)
                .replaceAll(match -> Matcher.quoteReplacement(Character.toString(match.group(1) != null ? Integer.parseInt(match.group(1), 16) : Integer.parseInt(match.group(2)))))
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }

    /**
     * Shared on/off label for the settings toggles.
     */
    private static class_2561 settingToggleLabel(boolean value) {
        return white(value ? McmI18n.component("mcm.value.on") : McmI18n.component("mcm.value.off"));
    }

    /**
     * Loads only in TEXT view with files available and records editorFile only after a successful
     * read, which saveCurrentFile relies on. A failed read leaves the editor untouched and shows
     * the exception's class name.
     */
    private void loadCurrentFile() {
        if (selectedMod == null || !Mcm.advancedEditorEnabled() || !selectedMod.hasConfigFiles(Mcm.configScope()) || viewMode != ViewMode.TEXT) return;
        try {
            editor.method_44400(McmModService.loadEditorContent(currentFile()));
            editorFile = currentFile();
            status = class_2561.method_43473();
        } catch (IOException exception) {
            status = McmI18n.component("mcm.editor.load_failed", exception.getClass().getSimpleName());
        }
        updateFooterButtons();
    }

    private void saveCurrentFile() {
        // After a failed load the editor still holds another file's text, which is not written here.
        if (selectedMod == null || !Mcm.advancedEditorEnabled() || !selectedMod.hasConfigFiles(Mcm.configScope()) || viewMode != ViewMode.TEXT || !currentFile().equals(editorFile)) return;
        try {
            // After writing, the editor gets the file's content again through loadEditorContent,
            // and quick entries are reread so both views show what was written.
            McmModService.writeConfigFile(currentFile(), editor.method_44405());
            editor.method_44400(McmModService.loadEditorContent(currentFile()));
            reloadQuickEntries(McmI18n.component("mcm.editor.saved"));
        } catch (IOException exception) {
            status = McmI18n.component("mcm.editor.save_failed", exception.getClass().getSimpleName());
        }
    }

    /**
     * Callers check hasConfigFiles first, since an empty list has no element 0.
     */
    private Path currentFile() {
        return scopedConfigFiles().get(fileIndex);
    }

    /**
     * File name with its position, e.g. "client.json [2/5]".
     */
    private class_2561 currentFileLabel() {
        if (selectedMod == null || !Mcm.advancedEditorEnabled() || !selectedMod.hasConfigFiles(Mcm.configScope())) return McmI18n.component("mcm.editor.no_files");
        return class_2561.method_43470(currentFile().getFileName() + " [" + (fileIndex + 1) + "/" + scopedConfigFiles().size() + "]");
    }

    /**
     * Syntax name and line count at y 146, the hint below, and five colored legend entries at
     * fixed offsets from rightX.
     */
    private void renderTextEditorLegend(class_332 guiGraphics, int rightX) {
        if (selectedMod == null || !Mcm.advancedEditorEnabled() || !selectedMod.hasConfigFiles(Mcm.configScope())) return;
        int y = 146;
        guiGraphics.method_60649(field_22793, white(McmI18n.component("mcm.editor.syntax", McmModService.editorSyntaxLabel(currentFile()))), rightX, y, OPAQUE_WHITE, 0x80000000);
        guiGraphics.method_60649(field_22793, white(McmI18n.component("mcm.editor.lines", McmModService.lineCount(editor.method_44405()))), rightX + 150, y, OPAQUE_WHITE, 0x80000000);
        guiGraphics.method_27535(field_22793, white(McmI18n.component("mcm.editor.hint")), rightX, y + 12, 0xFFCFCFCF);
        guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.section"), rightX, y + 24, ACCENT_AQUA);
        guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.boolean"), rightX + 90, y + 24, ACCENT_BLUE);
        guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.number"), rightX + 178, y + 24, ACCENT_GOLD);
        guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.string"), rightX + 256, y + 24, ACCENT_GREEN);
        guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.comment"), rightX + 358, y + 24, ACCENT_GRAY);
    }

    /**
     * Row height is a user setting read on every call.
     */
    private int quickRowHeight() {
        return Mcm.quickSettingRowHeight();
    }

    /**
     * Rows that fit between y 178 and 56 px above the bottom, never fewer than three; e.g. a 480
     * px screen with 36 px rows gives 246 / 36 = 6.
     */
    private int quickVisibleRows() {
        int availableHeight = Math.max(quickRowHeight(), field_22790 - QUICK_SETTING_START_Y - 56);
        return Math.max(3, availableHeight / quickRowHeight());
    }

    /**
     * Bottom of the last row in use, e.g. 178 + 6 * 36 = 394.
     */
    private int quickListBottom() {
        return QUICK_SETTING_START_Y + quickVisibleRows * quickRowHeight();
    }

    /**
     * E.g. 12 entries and 6 rows allow offsets 0 to 6.
     */
    private int maxQuickScrollOffset() {
        return Math.max(0, quickEntries.size() - quickVisibleRows);
    }

    private void clampQuickScrollOffset() {
        quickScrollOffset = Math.max(0, Math.min(quickScrollOffset, maxQuickScrollOffset()));
    }

    /**
     * From y 170 over the rows plus 16 px at the fixed rightX 296; it uses the height-based row
     * count rather than the quickVisibleRows field.
     */
    private boolean isQuickListArea(double mouseX, double mouseY) {
        int rightX = 296;
        int rightWidth = field_22789 - rightX - 20;
        return isWithin(mouseX, mouseY, rightX - 8, 170, rightWidth + 8, quickVisibleRows() * quickRowHeight() + 16);
    }

    /**
     * Not drawn when every entry fits. The thumb is viewport² / content tall, at least 24, and
     * moves over the rest of the track in step with the offset; e.g. a 216 px viewport and 12 rows
     * of 36 px give a 108 px thumb, and offset 3 of 6 puts it 54 px down.
     */
    private void renderQuickScrollbar(class_332 guiGraphics, int x, int top, int bottom) {
        if (quickEntries.size() <= quickVisibleRows) return;
        int viewportHeight = Math.max(1, bottom - top);
        int contentHeight = Math.max(1, quickEntries.size() * quickRowHeight());
        int maxScroll = Math.max(1, maxQuickScrollOffset());
        int thumbHeight = Math.max(24, viewportHeight * viewportHeight / contentHeight);
        int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
        int thumbTop = top + Math.min(thumbTravel, quickScrollOffset * thumbTravel / maxScroll);
        McmScreenUtil.renderScrollbar(guiGraphics, x, top, x + QUICK_SCROLLBAR_WIDTH, bottom, thumbTop, thumbTop + thumbHeight);
    }

    /**
     * Estimates 10 px per line: the thumb is as long as the share of lines that fit, at least 28
     * px, and starts at the top of the track over a black strip. E.g. 250 px and 100 lines give 25
     * visible lines and a 62 px thumb.
     */
    private void renderTextEditorScrollbar(class_332 guiGraphics, int rightX, int rightWidth) {
        if (viewMode != ViewMode.TEXT || editor == null || !editor.field_22764) return;
        int top = 182;
        int bottom = field_22790 - 48;
        int x = rightX + rightWidth - 13;
        int height = Math.max(1, bottom - top);
        int lineCount = Math.max(1, McmModService.lineCount(editor.method_44405()));
        int visibleLines = Math.max(1, height / 10);
        int thumbHeight = lineCount <= visibleLines ? height : Math.max(28, height * visibleLines / lineCount);
        guiGraphics.method_25294(x - 4, top - 4, x + 16, bottom + 4, 0xFF000000);
        McmScreenUtil.renderScrollbar(guiGraphics, x + 4, top, x + 11, bottom, top, top + Math.min(height, thumbHeight));
    }

    /**
     * Draws the open choice list under its toggle, 18 px per choice, the stored value in the
     * selection color and a hovered row at alpha 170. When the entry is no longer within the row
     * controls the list is closed instead.
     */
    private void renderQuickChoiceDropdown(class_332 guiGraphics, int mouseX, int mouseY) {
        if (viewMode != ViewMode.QUICK || quickChoiceDropdownEntry < 0 || quickChoiceDropdownEntry >= quickEntries.size()) return;
        int row = quickChoiceDropdownEntry - quickScrollOffset;
        if (row < 0 || row >= quickToggleButtons.size()) {
            quickChoiceDropdownEntry = -1;
            return;
        }
        class_4185 button = quickToggleButtons.get(row);
        if (!button.field_22764) return;
        McmModService.QuickSettingEntry entry = quickEntries.get(quickChoiceDropdownEntry);
        List<String> choices = entry.choices();
        if (choices.isEmpty()) return;

        int x = button.method_46426();
        int y = button.method_46427() + button.method_25364() + 2;
        int width = button.method_25368();
        int rowHeight = 18;
        int height = choices.size() * rowHeight;
        McmScreenUtil.renderDropdownBackground(guiGraphics, x, y, x + width, y + height);

        for (int index = 0; index < choices.size(); index++) {
            int rowY = y + index * rowHeight;
            String choice = choices.get(index);
            boolean selected = choice.equals(entry.value());
            boolean hovered = isWithin(mouseX, mouseY, x, rowY, width, rowHeight);
            int background = selected
                    ? Mcm.selectedModColor()
                    : hovered ? withAlpha(Mcm.selectedModColor(), 170) : 0xFF050203;
            McmScreenUtil.renderDropdownRowBackground(
                    guiGraphics,
                    x + 1,
                    rowY,
                    x + width - 1,
                    rowY + rowHeight,
                    background,
                    index == 0,
                    index == choices.size() - 1
            );
            guiGraphics.method_60649(field_22793, white(class_2561.method_43470(McmScreenUtil.fitText(entry.displayChoice(choice), width - 10))), x + 5, rowY + 5, Mcm.textColor(), 0x80000000);
        }
    }

    /**
     * Mirrors the drawing geometry. A click in the list applies the choice under it and is
     * consumed, even if it picks none; a click outside both list and toggle closes the list and is
     * passed on; a click on the toggle is passed on so toggleQuickRow closes it.
     */
    private boolean handleQuickChoiceDropdownClick(double mouseX, double mouseY) {
        if (viewMode != ViewMode.QUICK || quickChoiceDropdownEntry < 0 || quickChoiceDropdownEntry >= quickEntries.size()) return false;
        int row = quickChoiceDropdownEntry - quickScrollOffset;
        if (row < 0 || row >= quickToggleButtons.size()) {
            quickChoiceDropdownEntry = -1;
            return false;
        }
        class_4185 button = quickToggleButtons.get(row);
        int x = button.method_46426();
        int y = button.method_46427() + button.method_25364() + 2;
        int width = button.method_25368();
        int rowHeight = 18;
        McmModService.QuickSettingEntry entry = quickEntries.get(quickChoiceDropdownEntry);
        List<String> choices = entry.choices();
        int height = choices.size() * rowHeight;

        if (isWithin(mouseX, mouseY, x, y, width, height)) {
            // E.g. a click 40 px below the list top picks choice 2.
            int optionIndex = (int) ((mouseY - y) / rowHeight);
            if (optionIndex >= 0 && optionIndex < choices.size()) {
                applyQuickChoice(entry, choices.get(optionIndex));
            }
            return true;
        }

        if (!isWithin(mouseX, mouseY, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())) {
            quickChoiceDropdownEntry = -1;
            refreshQuickControls();
        }
        return false;
    }

    /**
     * Acts on the entry in this row now. CHOICE rows open or close their list; BOOLEAN rows write
     * the inverted value, reload the entries and, when the entry asks for it, reload all mod data;
     * other types do nothing.
     */
    private void toggleQuickRow(int row) {
        int index = quickScrollOffset + row;
        if (index >= quickEntries.size()) return;
        McmModService.QuickSettingEntry entry = quickEntries.get(index);
        // CHOICE rows only open or close their dropdown. applyQuickChoice writes the value.
        if (entry.type() == McmModService.QuickSettingType.CHOICE) {
            if (entry.choices().isEmpty()) return;
            quickChoiceDropdownEntry = quickChoiceDropdownEntry == index ? -1 : index;
            refreshQuickControls();
            return;
        }
        if (entry.type() != McmModService.QuickSettingType.BOOLEAN) return;
        try {
            // Read before the write and acted on after the entries are reloaded.
            boolean reloadUi = entry.reloadsUi();
            entry.applyValue(Boolean.toString(!Boolean.parseBoolean(entry.value())));
            reloadQuickEntries(McmI18n.component("mcm.quick.applied"));
            if (reloadUi) reloadLocalizedData();
        } catch (IOException exception) {
            status = McmI18n.component("mcm.quick.apply_failed", exception.getClass().getSimpleName());
        }
    }

    /**
     * Writes the row's typed text to its entry and reloads like a toggle; a failed write keeps the
     * entries and shows the exception's class name.
     */
    private void applyQuickRow(int row) {
        int index = quickScrollOffset + row;
        if (index >= quickEntries.size()) return;
        try {
            McmModService.QuickSettingEntry entry = quickEntries.get(index);
            boolean reloadUi = entry.reloadsUi();
            // The text comes from the value field of the same row, which refreshQuickControls bound
            // to this entry.
            entry.applyValue(quickValueEditors.get(row).method_1882());
            reloadQuickEntries(McmI18n.component("mcm.quick.applied"));
            if (reloadUi) reloadLocalizedData();
        } catch (IOException exception) {
            status = McmI18n.component("mcm.quick.apply_failed", exception.getClass().getSimpleName());
        }
    }

    /**
     * The list closes whether or not the write works; on failure the controls are refreshed so the
     * arrow shows it closed.
     */
    private void applyQuickChoice(McmModService.QuickSettingEntry entry, String value) {
        try {
            boolean reloadUi = entry.reloadsUi();
            entry.applyValue(value);
            quickChoiceDropdownEntry = -1;
            reloadQuickEntries(McmI18n.component("mcm.quick.applied"));
            if (reloadUi) reloadLocalizedData();
        } catch (IOException exception) {
            quickChoiceDropdownEntry = -1;
            status = McmI18n.component("mcm.quick.apply_failed", exception.getClass().getSimpleName());
            refreshQuickControls();
        }
    }

    /**
     * Config files of the selected mod for the current scope; empty without a selection.
     */
    private List<Path> scopedConfigFiles() {
        return selectedMod == null ? List.of() : selectedMod.configFiles(Mcm.configScope());
    }

    /**
     * Resets and rebuilds classification and counts from allMods. classify never yields RESERVED,
     * so reserved mods are counted under RESERVED in addition to their own filter. ALL is always
     * offered, other filters only with a count above zero, and an active filter no longer offered
     * falls back to ALL.
     */
    private void rebuildAvailableFilters() {
        availableFilters.clear();
        filterCounts.clear();
        modFilters.clear();
        for (EffectFilter filter : EffectFilter.orderedValues()) {
            if (filter == EffectFilter.ALL) continue;
            filterCounts.put(filter, 0);
        }
        for (McmModService.DiscoveredMod mod : allMods) {
            EffectFilter filter = EffectFilter.classify(mod);
            modFilters.put(mod.modId(), filter);
            filterCounts.put(filter, filterCounts.getOrDefault(filter, 0) + 1);
            if (isReservedMod(mod)) filterCounts.put(EffectFilter.RESERVED, filterCounts.getOrDefault(EffectFilter.RESERVED, 0) + 1);
        }
        for (EffectFilter filter : EffectFilter.orderedValues()) {
            if (filter == EffectFilter.ALL) {
                availableFilters.add(filter);
                continue;
            }
            if (filterCounts.getOrDefault(filter, 0) > 0) availableFilters.add(filter);
        }
        if (!availableFilters.contains(activeFilter)) activeFilter = EffectFilter.ALL;
    }

    private void refreshFilterButton() {
        filterButton.method_25355(filterButtonLabel());
    }

    /**
     * Translated label, ": ", the active filter with its count, and an arrow, "v" closed and "^"
     * open.
     */
    private class_2561 filterButtonLabel() {
        return white(class_2561.method_43473()
                .method_10852(McmI18n.component("mcm.filter.dropdown"))
                .method_10852(class_2561.method_43470(": "))
                .method_10852(filterText(activeFilter))
                .method_10852(class_2561.method_43470(filterDropdownOpen ? " ^" : " v")));
    }

    /**
     * The active filter is marked with "> ", the others indented two spaces so names line up.
     */
    private class_2561 filterOptionLabel(EffectFilter filter) {
        String prefix = filter == activeFilter ? "> " : "  ";
        return white(class_2561.method_43470(prefix).method_10852(filterText(filter)));
    }

    /**
     * ALL shows visibleAllCount, other filters their classified count.
     */
    private class_2561 filterText(EffectFilter filter) {
        int count = filter == EffectFilter.ALL ? this.visibleAllCount() : this.filterCounts.getOrDefault(filter, 0);
        return class_2561.method_43473().method_10852(filter.label()).method_10852(class_2561.method_43470(" (" + count + ")"));
    }

    /**
     * Counts mods not classified DEPENDENCIES, matching what ALL lists before the search text
     * applies.
     */
    private int visibleAllCount() {
        int count = 0;

        for (McmModService.DiscoveredMod mod : this.allMods) {
            if (this.modFilters.getOrDefault(mod.modId(), EffectFilter.OTHER) != EffectFilter.DEPENDENCIES) {
                count++;
            }
        }

        return count;
    }

    private boolean isFilterControlArea(double mouseX, double mouseY) {
        // The filter button sits at y=48 and is 20px tall
        if (isWithin(mouseX, mouseY, this.filterX, TOP_Y, this.filterWidth, FILTER_CONTROL_HEIGHT)) {
            return true;
        }
        return this.filterDropdownOpen && this.isDropdownArea(mouseX, mouseY);
    }

    /**
     * One 18 px row per offered filter, starting right below the button at y 68.
     */
    private boolean isDropdownArea(double mouseX, double mouseY) {
        if (this.filterDropdownOpen && !this.availableFilters.isEmpty()) {
            return isWithin(mouseX, mouseY, this.filterX, TOP_Y + FILTER_CONTROL_HEIGHT, this.filterWidth, this.availableFilters.size() * FILTER_DROPDOWN_ROW_HEIGHT);
        }
        return false;
    }

    /**
     * E.g. y 70 gives (70 - 68) / 18 = 0, the first offered filter.
     */
    private EffectFilter filterAt(double mouseX, double mouseY) {
        if (!this.isDropdownArea(mouseX, mouseY)) {
            return null;
        }
        int index = (int) ((mouseY - (TOP_Y + FILTER_CONTROL_HEIGHT)) / FILTER_DROPDOWN_ROW_HEIGHT);
        return index >= 0 && index < this.availableFilters.size() ? this.availableFilters.get(index) : null;
    }

    /**
     * RESERVED selects by author line alone; otherwise a dependency mod appears only under
     * DEPENDENCIES, and other mods under ALL or their own filter.
     */
    private boolean matchesActiveFilter(McmModService.DiscoveredMod mod) {
        if (this.activeFilter == EffectFilter.RESERVED) {
            return this.isReservedMod(mod);
        }
        EffectFilter filter = this.modFilters.getOrDefault(mod.modId(), EffectFilter.OTHER);
        // Dependency mods only show up under their own filter, never under ALL
        if (filter == EffectFilter.DEPENDENCIES) {
            return this.activeFilter == EffectFilter.DEPENDENCIES;
        }
        return this.activeFilter == EffectFilter.ALL || this.activeFilter == filter;
    }

    /**
     * Closing before refreshing lets the button's new label carry the closed arrow.
     */
    private void selectFilter(EffectFilter filter) {
        this.activeFilter = filter;
        this.filterDropdownOpen = false;
        this.refreshFilteredMods();
    }

    /**
     * The scope button itself, or its open dropdown.
     */
    private boolean isScopeControlArea(double mouseX, double mouseY) {
        if (isWithin(mouseX, mouseY, this.scopeButton.method_46426(), this.scopeButton.method_46427(), this.scopeButton.method_25368(),
                this.scopeButton.method_25364())) {
            return true;
        }
        return this.scopeDropdownOpen && this.isScopeDropdownArea(mouseX, mouseY);
    }

    /**
     * One 18 px row per ConfigScope value under the button, only while the dropdown is open and
     * the scope button has field_22764 set.
     */
    private boolean isScopeDropdownArea(double mouseX, double mouseY) {
        if (this.scopeDropdownOpen && this.scopeButton.field_22764) {
            return isWithin(mouseX, mouseY, this.scopeButton.method_46426(),
                    this.scopeButton.method_46427() + this.scopeButton.method_25364(), this.scopeButton.method_25368(),
                    McmModService.ConfigScope.values().length * 18);
        }
        return false;
    }

    /**
     * Row index from the distance below the button, e.g. 20 px below gives index 1.
     */
    private McmModService.ConfigScope scopeAt(double mouseX, double mouseY) {
        if (!this.isScopeDropdownArea(mouseX, mouseY)) {
            return null;
        }
        int index = (int) ((mouseY - (this.scopeButton.method_46427() + this.scopeButton.method_25364())) / 18.0);
        McmModService.ConfigScope[] scopes = McmModService.ConfigScope.values();
        return index >= 0 && index < scopes.length ? scopes[index] : null;
    }

    /**
     * Stores the scope through Mcm.setConfigScope and resets scroll and file index, as both index
     * lists that differ per scope, then refreshes labels and the right side.
     */
    private void selectScope(McmModService.ConfigScope scope) {
        Mcm.setConfigScope(scope);
        this.scopeDropdownOpen = false;
        this.quickScrollOffset = 0;
        this.fileIndex = 0;
        this.refreshLocalizedWidgets();
        this.refreshRightPane();
    }

    /**
     * Offered filters, 18 px each, the active one in the selection color and the hovered one at
     * alpha 170.
     */
    private void renderFilterDropdown(class_332 guiGraphics, int mouseX, int mouseY) {
        int dropdownTop = TOP_Y + FILTER_CONTROL_HEIGHT;
        int dropdownBottom = dropdownTop + this.availableFilters.size() * FILTER_DROPDOWN_ROW_HEIGHT;
        McmScreenUtil.renderDropdownBackground(guiGraphics, this.filterX, dropdownTop, this.filterX + this.filterWidth, dropdownBottom);

        for (int index = 0; index < this.availableFilters.size(); index++) {
            EffectFilter filter = this.availableFilters.get(index);
            int rowTop = dropdownTop + index * FILTER_DROPDOWN_ROW_HEIGHT;
            boolean hovered = isWithin(mouseX, mouseY, this.filterX, rowTop, this.filterWidth, FILTER_DROPDOWN_ROW_HEIGHT);
            int background = filter == this.activeFilter ? Mcm.selectedModColor()
                    : (hovered ? this.withAlpha(Mcm.selectedModColor(), 170) : 0xFF050203);
            McmScreenUtil.renderDropdownRowBackground(guiGraphics, this.filterX + 1, rowTop, this.filterX + this.filterWidth - 1,
                    rowTop + FILTER_DROPDOWN_ROW_HEIGHT, background, index == 0, index == this.availableFilters.size() - 1);
            guiGraphics.method_27535(this.field_22793, this.filterOptionLabel(filter), this.filterX + 4, rowTop + 5, Mcm.textColor());
        }
    }

    /**
     * Every ConfigScope value, 18 px each, with the current scope marked; nothing is drawn while
     * the scope button's field_22764 is cleared.
     */
    private void renderScopeDropdown(class_332 guiGraphics, int mouseX, int mouseY) {
        if (!this.scopeButton.field_22764) {
            return;
        }
        int x = this.scopeButton.method_46426();
        int y = this.scopeButton.method_46427() + this.scopeButton.method_25364();
        int width = this.scopeButton.method_25368();
        McmModService.ConfigScope[] scopes = McmModService.ConfigScope.values();
        int bottom = y + scopes.length * 18;
        McmScreenUtil.renderDropdownBackground(guiGraphics, x, y, x + width, bottom);

        for (int index = 0; index < scopes.length; index++) {
            McmModService.ConfigScope scope = scopes[index];
            int rowTop = y + index * 18;
            boolean hovered = isWithin(mouseX, mouseY, x, rowTop, width, 18);
            boolean selected = scope == Mcm.configScope();
            int background = selected ? Mcm.selectedModColor()
                    : (hovered ? this.withAlpha(Mcm.selectedModColor(), 170) : 0xFF050203);
            String prefix = selected ? "> " : "  ";
            McmScreenUtil.renderDropdownRowBackground(guiGraphics, x + 1, rowTop, x + width - 1, rowTop + 18,
                    background, index == 0, index == scopes.length - 1);
            guiGraphics.method_27535(this.field_22793,
                    white(class_2561.method_43470(prefix + McmModService.scopeLabel(scope))), x + 4, rowTop + 5,
                    Mcm.textColor());
        }
    }

    /**
     * Reserved means the author line equals "ExampleAuthor", ignoring case.
     */
    private boolean isReservedMod(McmModService.DiscoveredMod mod) {
        return "ExampleAuthor".equalsIgnoreCase(mod.authorLine());
    }

    /**
     * Half-open box: a 20 px wide area at x 10 covers 10 up to but not including 30, and the same
     * holds for y.
     */
    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Mod categories with translation keys and lowercase keywords; classify picks one per mod from
     * its normalized text. Some have no keywords: DEPENDENCIES and LOADED come from fixed rules in
     * classify, and RESERVED from the author check in the screen.
     */
    @Environment(EnvType.CLIENT)
    private enum EffectFilter {
        RESERVED("mcm.filter.effect.reserved"),
        ALL("mcm.filter.effect.all"),
        CLIENT("mcm.filter.effect.client", "client", "utility", "helper", "menu", "browser", "config", "qol", "quality of life"),
        SOUND("mcm.filter.effect.sound", "sound", "audio", "music", "voice", "subtitle", "notification sound"),
        HUD(
            "mcm.filter.effect.hud",
            "hud",
            "ui",
            "gui",
            "chat",
            "overlay",
            "tooltip",
            "inventory",
            "status",
            "waypoint",
            "minimap"
        ),
        GRAPHICS(
            "mcm.filter.effect.graphics",
            "graphic",
            "graphics",
            "visual",
            "visuals",
            "render",
            "renderer",
            "shader",
            "texture",
            "textures",
            "model",
            "models",
            "animation",
            "lighting",
            "particle",
            "contrail",
            "voxy"
        ),
        GAMEPLAY(
            "mcm.filter.effect.gameplay",
            "gameplay",
            "combat",
            "quest",
            "difficulty",
            "rpg",
            "progression",
            "skill",
            "farming",
            "movement",
            "survival",
            "mechanic"
        ),
        MOBS(
            "mcm.filter.effect.mobs",
            "mob",
            "mobs",
            "entity",
            "entities",
            "creature",
            "creatures",
            "villager",
            "villagers",
            "animal",
            "animals",
            "monster",
            "spawn"
        ),
        TOOLS("mcm.filter.effect.tools", "tool", "tools", "wrench", "hammer", "pickaxe", "shovel", "axe", "hoe", "mining", "builder", "construction"),
        ITEMS(
            "mcm.filter.effect.items",
            "item",
            "items",
            "weapon",
            "weapons",
            "armor",
            "loot",
            "trinket",
            "recipe",
            "crafting",
            "food"
        ),
        WORLD(
            "mcm.filter.effect.world",
            "world",
            "biome",
            "biomes",
            "terrain",
            "dimension",
            "dimensions",
            "structure",
            "structures",
            "generation",
            "chunk",
            "chunks",
            "ore",
            "ores",
            "cave"
        ),
        PERFORMANCE(
            "mcm.filter.effect.performance",
            "performance",
            "optimize",
            "optimization",
            "fps",
            "frame rate",
            "lag",
            "memory",
            "cache",
            "fast",
            "culling",
            "sodium",
            "lithium",
            "starlight",
            "ferrite"
        ),
        OTHER("mcm.filter.effect.other"),
        DEPENDENCIES("mcm.filter.effect.dependencies"),
        LOADED("mcm.filter.effect.loaded");

        private final String key;
        private final String[] keywords;

        public class_2561 label() {
            return McmI18n.component(this.key);
        }

        /**
         * Bucket used when sorting under ALL; lower comes first, so CLIENT mods lead and LOADED
         * mods end the list.
         */
        public int displayOrder() {
            return switch (this) {
                case RESERVED -> 10;
                case ALL -> -1;
                case CLIENT -> 0;
                case SOUND -> 1;
                case HUD -> 2;
                case GRAPHICS -> 3;
                case GAMEPLAY -> 4;
                case MOBS -> 5;
                case TOOLS -> 6;
                case ITEMS -> 7;
                case WORLD -> 8;
                case PERFORMANCE -> 9;
                case OTHER -> 11;
                case DEPENDENCIES -> 12;
                case LOADED -> 13;
            };
        }

        /**
         * Order of the dropdown and of count setup; it differs from displayOrder, e.g. RESERVED is
         * offered first but sorted after PERFORMANCE.
         */
        public static List<EffectFilter> orderedValues() {
            return List.of(
                        RESERVED, ALL, CLIENT, SOUND, HUD, GRAPHICS, GAMEPLAY, MOBS, TOOLS, ITEMS, WORLD, PERFORMANCE, OTHER, DEPENDENCIES, LOADED
                    );
        }

        EffectFilter(String key, String... keywords) {
            this.key = key;
            this.keywords = keywords;
        }

        /**
         * Counts keywords found as substrings of the normalized text, so a keyword also counts
         * inside a longer word. E.g. "fast chunk loader cache" scores 2 for PERFORMANCE ("fast",
         * "cache") and 1 for WORLD ("chunk").
         */
        private int score(String normalizedText) {
            int score = 0;

            for (String keyword : this.keywords) {
                if (normalizedText.contains(keyword)) {
                    // Multi-word keywords count double
                    score += keyword.indexOf(' ') >= 0 ? 2 : 1;
                }
            }

            return score;
        }

        /**
         * Rules in order: dependency addons, non-editable mods, fixed graphics phrases, any SOUND
         * keyword, any CLIENT keyword, then the highest score among the other keyword filters.
         * Ties keep the filter declared first, e.g. HUD over GRAPHICS, and no hit gives CLIENT. As
         * "config" is a CLIENT keyword and config file names are in the text, a file name
         * containing it makes the mod CLIENT unless an earlier rule applied.
         */
        private static EffectFilter classify(McmModService.DiscoveredMod mod) {
            if (mod.isDependencyAddon()) {
                return DEPENDENCIES;
            } else if (!mod.isEditable()) {
                return LOADED;
            } else {
                String normalizedText = normalize(mod);
                String modId = mod.modId().toLowerCase(Locale.ROOT);
                if (modId.contains("voxy")
                    || normalizedText.contains("elytra contrails")
                    || normalizedText.contains("contrail")
                    || normalizedText.contains("damage indicator")
                    || normalizedText.contains("damageindicator")
                    || normalizedText.contains("damage numbers")
                    || normalizedText.contains("entity texture features")
                    || normalizedText.contains("entity model features")) {
                    return GRAPHICS;
                } else if (containsAny(normalizedText, SOUND.keywords)) {
                    return SOUND;
                } else if (containsAny(normalizedText, CLIENT.keywords)) {
                    return CLIENT;
                } else {
                    EffectFilter bestMatch = OTHER;
                    int bestScore = 0;

                    for (EffectFilter filter : values()) {
                        if (filter != ALL && filter != LOADED && filter != CLIENT && filter != SOUND && filter != OTHER) {
                            int score = filter.score(normalizedText);
                            if (score > bestScore) {
                                bestScore = score;
                                bestMatch = filter;
                            }
                        }
                    }

                    return bestScore > 0 ? bestMatch : CLIENT;
                }
            }
        }

        /**
         * True at the first keyword found as a substring.
         */
        private static boolean containsAny(String normalizedText, String[] keywords) {
            for (String keyword : keywords) {
                if (normalizedText.contains(keyword)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Joins display name, id, description, author line and the names of all config files,
         * lowercases them and turns each run of other characters into one space, e.g.
         * "Sodium-Extra" becomes "sodium extra".
         */
        private static String normalize(McmModService.DiscoveredMod mod) {
            StringBuilder source = new StringBuilder()
                .append(mod.displayName())
                .append(' ')
                .append(mod.modId())
                .append(' ')
                .append(mod.description())
                .append(' ')
                .append(mod.authorLine());

            for (Path configFile : mod.configFiles()) {
                source.append(' ').append(configFile.getFileName());
            }

            return source.toString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
        }
    }

    /**
     * Mod list in the left panel. The superclass gets field_22787, the panel width, screen height
     * - 124, top y 76 and 40, and renderListChrome computes content height with 40 px per row.
     */
    @Environment(EnvType.CLIENT)
    private final class ModListWidget extends class_4280<ModEntry> {
        private ModListWidget() {
            super(field_22787, LEFT_PANEL_WIDTH, field_22790 - LIST_TOP - LIST_BOTTOM_MARGIN, LIST_TOP, 40);
            this.method_46421(LEFT_PANEL_X);
        }

        /**
         * Builds a fresh entry per listed mod, hands the list to method_25314 and then passes the
         * list height to method_53533.
         */
        private void refreshEntries() {
            List<ModEntry> entries = new ArrayList<>();

            for (McmModService.DiscoveredMod mod : filteredMods) {
                entries.add(new ModEntry(mod));
            }

            this.method_25314(entries);
            this.method_53533(field_22790 - LIST_TOP - LIST_BOTTOM_MARGIN);
        }

        public int method_25322() {
            return 238;
        }

        /**
         * 244 px right of the list's x; renderListChrome draws its own scrollbar track there.
         */
        protected int method_65507() {
            return this.method_46426() + LEFT_PANEL_WIDTH - 6;
        }

        protected boolean method_73379() {
            return false;
        }

        protected void method_57713(class_332 guiGraphics) {
        }

        /**
         * Draws separators above and below the list and, when rows overflow, a custom scrollbar
         * whose scroll distance is how far the first row's top lies above the list top. E.g. 30
         * mods in a 356 px viewport give 1200 px of content, a 105 px thumb and 844 px of possible
         * scroll.
         */
        private void renderListChrome(class_332 guiGraphics) {
            int top = LIST_TOP;
            int bottom = field_22790 - LIST_BOTTOM_MARGIN;
            int left = 22;
            int right = 262;
            guiGraphics.method_25294(left, top - 2, right, top - 1, SEPARATOR_GRAY);
            guiGraphics.method_25294(left, bottom + 1, right, bottom + 2, 0xFF50555C);
            if (this.method_25340() > 0) {
                int viewportHeight = Math.max(1, bottom - top);
                int contentHeight = this.method_25340() * 40;
                if (contentHeight > viewportHeight) {
                    int scrollbarX = this.method_65507();
                    int scrollbarWidth = 6;
                    int maxScroll = Math.max(1, contentHeight - viewportHeight);
                    int scroll = Math.max(0, top - this.method_25337(0));
                    int thumbHeight = Math.max(28, viewportHeight * viewportHeight / contentHeight);
                    int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
                    int thumbTop = top + Math.min(thumbTravel, scroll * thumbTravel / maxScroll);
                    guiGraphics.method_25294(scrollbarX - 4, top - 4, scrollbarX + scrollbarWidth + 4, bottom + 4, 0xFF000000);
                    McmScreenUtil.renderScrollbar(guiGraphics, scrollbarX - 1, top, scrollbarX + scrollbarWidth, bottom, thumbTop, thumbTop + thumbHeight);
                }
            }
        }
    }

    /**
     * One list row for a mod; it draws itself and on click either opens the mod's page or selects
     * it.
     */
    @Environment(EnvType.CLIENT)
    private final class ModEntry extends class_4280.class_4281<ModEntry> {
        private final McmModService.DiscoveredMod mod;

        private ModEntry(McmModService.DiscoveredMod mod) {
            this.mod = mod;
        }

        public class_2561 method_37006() {
            return class_2561.method_43470(this.mod.displayName());
        }

        /**
         * Highlights the selected row at alpha 204 and a hovered one at 119, with an accent bar at
         * the left. Selection is compared by mod id, so it still matches after mods were
         * rediscovered as new objects. Then come thumbnail, name, update dots 10 px before the
         * row's right end, and the tag, followed by id and version when Mcm.showModIdsInList is
         * on.
         */
        @Override
        public void method_25343(class_332 guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            boolean selected = selectedMod != null && selectedMod.modId().equals(this.mod.modId());
            int x = this.method_73380() + 5;
            int y = this.method_73382() + 3;
            int backdrop = selected ? 0xA0000000 : 0x80000000;
            int rowRight = this.method_73380() + LEFT_PANEL_WIDTH - 16;
            if (selected || hovered) {
                McmScreenUtil.renderDropdownRowBackground(
                    guiGraphics,
                    this.method_73380() + 2,
                    this.method_73382() + 1,
                    rowRight,
                    this.method_73382() + 40 - 3,
                    selected ? withAlpha(Mcm.selectedModColor(), 204) : withAlpha(Mcm.selectedModColor(), 119),
                    true,
                    true
                );
                guiGraphics.method_25294(
                    this.method_73380() + 2, this.method_73382() + 8, this.method_73380() + 4, this.method_73382() + 40 - 10, selected ? Mcm.scrollbarBorderColor() : Mcm.menuBorderColor()
                );
            }

            renderModThumbnail(guiGraphics, x, y, 32, this.mod);
            int textX = x + 32 + 6;
            String name = "§4" + this.mod.displayName();
            guiGraphics.method_60649(field_22793, class_2561.method_43470(name), textX, y + 1, Mcm.textColor(), backdrop);
            Set<UpdateSource> updateSources = GLOBAL_UPDATE_SOURCES.getOrDefault(this.mod.modId(), Set.of());
            if (!updateSources.isEmpty()) {
                renderUpdateMarkers(guiGraphics, rowRight - 10, y + 8, updateSources);
            }

            if (Mcm.showModIdsInList()) {
                String tag = tagLabel(this.mod);
                renderTag(guiGraphics, tag, textX, y + 16, tagColors(this.mod));
                guiGraphics.method_60649(
                    field_22793,
                    white(class_2561.method_43470(this.mod.modId() + "  " + this.mod.version())),
                    textX + tagWidth(tag) + 6,
                    y + 17,
                    0xFFC8D2E0,
                    backdrop
                );
            } else {
                renderTag(
                    guiGraphics, tagLabel(this.mod), Math.min(textX + 6, rowRight - 64), y + 17, tagColors(this.mod)
                );
            }
        }

        /**
         * Outside the thumbnail the row is passed to the list's method_25313 and becomes the
         * selection; both branches consume the click.
         */
        public boolean method_25402(class_11909 event, boolean dblClick) {
            int iconX = this.method_73380() + 5;
            int iconY = this.method_73382() + 3;
            // Clicking the thumbnail opens the mod's page instead of selecting it
            if (isWithin(event.comp_4798(), event.comp_4799(), iconX, iconY, 32, 32)) {
                String modrinthUrl = resolvedModrinthUrl(this.mod);
                String curseForgeUrl = resolvedCurseForgeUrl(this.mod);
                openExternalUrl(!modrinthUrl.isBlank() ? modrinthUrl : (!curseForgeUrl.isBlank() ? curseForgeUrl : this.mod.websiteUrl()));
                return true;
            } else {
                modListWidget.method_25313(this);
                setSelectedMod(this.mod);
                return true;
            }
        }
    }

    /**
     * Passes the component through method_27661 and applies class_124.field_1068; nearly every
     * label in this screen goes through here.
     */
    private static class_2561 white(class_2561 component) {
        return component.method_27661().method_27692(class_124.field_1068);
    }
}
