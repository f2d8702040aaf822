package org.nordatec.mcm.client.gui;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6599;
import net.minecraft.class_7529;
import net.minecraft.class_7919;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.config.McmConfigStore;
import org.nordatec.mcm.service.McmModService;
import org.phoenix_core.client.color.HexColor;
import org.phoenix_core.client.color.HexColorPickerWidget;

@Environment(EnvType.CLIENT)
public class McmMenuScreen extends class_437 {
    private final List<McmModService.DiscoveredMod> allMods = new ArrayList<>();
    /**
     * Parallel to quickValueEditors and quickApplyButtons: index i in all three lists belongs to
     * the same quick-settings row, and the row lambdas capture that index.
     */
    private final List<class_4185> quickToggleButtons = new ArrayList<>();
    private final List<class_342> quickValueEditors = new ArrayList<>();
    private final List<class_4185> quickApplyButtons = new ArrayList<>();
    private class_342 searchBox;
    private class_4185 filterButton;
    private ModListWidget modListWidget;
    private McmModService.DiscoveredMod selectedMod;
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
    /**
     * Colour most recently chosen in the picker. It starts at the same "#FFFFFF" the picker is
     * created with, and only the apply button commits it.
     */
    private String pendingColorHex = "#FFFFFF";
    private InfoPaneMode infoPaneMode = InfoPaneMode.DESCRIPTION;
    private class_7529 editor;
    private int quickVisibleRows = 5;
    /**
     * Index into scopedConfigFiles(). The arrow buttons only step it while it stays between 0 and
     * the last file.
     */
    private int fileIndex;

    private static final int QUICK_CONTROLS_RIGHT_PADDING = 36;
    private static final int PANEL_TOP = 40;
    private static final int PANEL_BOTTOM_PADDING = 36;

    private class_2561 status = class_2561.method_43473();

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

        class_2561 label() {
            return McmI18n.component(key);
        }
    }

    @Override
    protected void method_25426() {
        // Cleared before refilling, so running this method again does not duplicate the discovered
        // mods.
        allMods.clear();
        allMods.addAll(McmModService.discoverMods());

        int listWidth = 250;
        int searchWidth = 118;
        // The search box and filter button share the 250px list width with a 6px gap: filterX = 20
        // + 118 + 6 = 144 and filterWidth = 250 - 118 - 6 = 126.
        filterX = 20 + searchWidth + 6;
        filterWidth = listWidth - searchWidth - 6;
        searchBox = new class_342(field_22793, 20 + 6, 51, searchWidth - 12, 14, McmI18n.component("mcm.search"));
        searchBox.method_47404(white(McmI18n.component("mcm.search.short")));
        McmScreenUtil.styleTextField(searchBox);
        searchBox.method_1880(64);
        searchBox.method_47400(class_7919.method_47407(McmI18n.component("mcm.search")));
        searchBox.method_1863(value -> refreshFilteredMods());
        method_37063(searchBox);

        filterButton = method_37063(McmScreenUtil.styledButton(filterX, 48, filterWidth, 20, white(class_2561.method_43473()), button -> {
            filterDropdownOpen = !filterDropdownOpen;
            refreshFilterButton();
        }));
        filterButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.filter.dropdown")));

        modListWidget = method_37063(new ModListWidget());
        modListWidget.method_46421(20);

        // settingsY = 40 - 30 = 10, which puts the top-right buttons above the panels. The
        // update-all button sits 28px left of settings, leaving a 6px gap.
        int settingsY = PANEL_TOP - 30;
        int settingsWidth = 22;
        int settingsX = field_22789 - settingsWidth - 18;
        updateAllButton = method_37063(McmScreenUtil.styledButton(settingsX - 28, settingsY, 22, 20, white(McmI18n.component("mcm.action.update_check_all")), button -> checkAllUpdates()));
        settingsButton = method_37063(McmScreenUtil.styledButton(settingsX, settingsY, settingsWidth, 20, white(McmI18n.component("mcm.action.settings")), button -> {
            settingsPopupOpen = !settingsPopupOpen;
            // The colour picker is drawn only inside the settings popup branch of rendering, so
            // closing the popup also has to close the picker.
            if (!settingsPopupOpen) {
                closeColorPicker();
            }
            updateSettingsPopupButtons();
        }));
        int popupX = field_22789 - 190;
        int popupY = settingsY + 28;
        // The new value is set before save() so the stored file holds the toggled state. The
        // refresh calls run afterwards so they read the new value.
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
        // Colour rows step 28px down from popupY + 84, and each label shows the hex currently
        // configured for that target.
        settingsBorderColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 84, 76, 20, white(class_2561.method_43470(Mcm.menuBorderColorHex())), button -> openColorPicker(ColorTarget.BORDER)));
        settingsButtonColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 112, 76, 20, white(class_2561.method_43470(Mcm.buttonColorHex())), button -> openColorPicker(ColorTarget.BUTTON)));
        settingsBackgroundColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 140, 76, 20, white(class_2561.method_43470(Mcm.backgroundColorHex())), button -> openColorPicker(ColorTarget.BACKGROUND)));
        settingsScrollbarColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 168, 76, 20, white(class_2561.method_43470(Mcm.scrollbarBorderColorHex())), button -> openColorPicker(ColorTarget.SCROLLBAR)));
        settingsTextColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 196, 76, 20, white(class_2561.method_43470(Mcm.textColorHex())), button -> openColorPicker(ColorTarget.TEXT)));
        settingsSelectedModColorButton = method_37063(McmScreenUtil.styledButton(popupX + 96, popupY + 224, 76, 20, white(class_2561.method_43470(Mcm.selectedModColorHex())), button -> openColorPicker(ColorTarget.SELECTED_MOD)));
        // Created hidden at 0,0. Every pick only updates pendingColorHex, and nothing is written
        // to config until applyColorPicker runs.
        colorPickerWidget = method_37063(new HexColorPickerWidget(field_22793, 0, 0, 360, HexColor.parse("#FFFFFF"), color -> pendingColorHex = color.hex()));
        colorPickerWidget.field_22764 = false;
        colorApplyButton = method_37063(McmScreenUtil.styledButton(0, 0, 64, 20, white(McmI18n.component("mcm.action.apply")), button -> applyColorPicker()));
        colorCancelButton = method_37063(McmScreenUtil.styledButton(0, 0, 64, 20, white(class_2561.method_43471("gui.back")), button -> closeColorPicker()));
        // Called only after all popup buttons exist, because it works on every one of them.
        updateSettingsPopupButtons();

        // rightX = 250 + 46 = 296. Rendering derives the same value as 278 + 18, so both must
        // change together.
        int rightX = listWidth + 46;
        int rightWidth = field_22789 - rightX - 20;
        int tabX = rightX;
        int tabGap = 8;
        infoTabButton = method_37063(McmScreenUtil.styledButton(tabX, 48, 54, 20, white(McmI18n.component("mcm.action.info")), button -> {
            viewMode = ViewMode.INFO;
            refreshRightPane();
        }));
        // Tabs are laid out left to right, each advancing by its width plus 8. Info at rightX,
        // quick at rightX + 62, text at rightX + 166, scope at rightX + 270.
        tabX += infoTabButton.method_25368() + tabGap;
        quickTabButton = method_37063(McmScreenUtil.styledButton(tabX, 48, 96, 20, white(McmI18n.component("mcm.action.quick_settings")), button -> {
            viewMode = ViewMode.QUICK;
            refreshRightPane();
        }));
        tabX += quickTabButton.method_25368() + tabGap;
        textTabButton = method_37063(McmScreenUtil.styledButton(tabX, 48, 96, 20, white(McmI18n.component("mcm.action.text_editor")), button -> {
            viewMode = ViewMode.TEXT;
            refreshRightPane();
        }));
        tabX += textTabButton.method_25368() + tabGap;
        scopeButton = method_37063(McmScreenUtil.styledButton(tabX, 48, 104, 20, white(class_2561.method_43473()), button -> {
            scopeDropdownOpen = !scopeDropdownOpen;
            // Opening the scope dropdown closes the filter dropdown, so at most one of them is
            // open at a time.
            filterDropdownOpen = false;
            refreshFilterButton();
            refreshScopeButton();
        }));
        scopeButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.editor.scope_cycle")));
        int linkY = 118;
        int linkGap = 6;
        // 68 + 72 + 60 + 2 * 6 = 212px of link buttons, right-aligned with a 4px margin. The
        // Math.max clamp keeps them from starting left of the pane when it is narrower than that.
        int linkTotalWidth = 68 + 72 + 60 + linkGap * 2;
        int linkX = Math.max(rightX, rightX + rightWidth - linkTotalWidth - 4);
        websiteButton = method_37063(McmScreenUtil.styledButton(linkX, linkY, 68, 20, white(McmI18n.component("mcm.action.website")), button -> openSelectedWebsite()));
        linkX += websiteButton.method_25368() + linkGap;
        updateButton = method_37063(McmScreenUtil.styledButton(linkX, linkY, 72, 20, white(McmI18n.component("mcm.action.update_check")), button -> checkSelectedUpdate()));
        linkX += updateButton.method_25368() + linkGap;
        issuesButton = method_37063(McmScreenUtil.styledButton(linkX, linkY, 60, 20, white(McmI18n.component("mcm.action.issues")), button -> openSelectedIssues()));
        infoToggleButton = method_37063(McmScreenUtil.styledButton(0, 0, 98, 20, white(McmI18n.component("mcm.info.show_changelog")), button -> {
            // Flips between description and changelog, then requests content for the newly chosen
            // mode.
            infoPaneMode = infoPaneMode == InfoPaneMode.DESCRIPTION ? InfoPaneMode.CHANGELOG : InfoPaneMode.DESCRIPTION;
            requestSelectedModrinthContent();
            refreshInfoToggleButton();
        }));

        int quickControlY = field_22790 - 32;
        quickPrevPageButton = method_37063(McmScreenUtil.styledButton(rightX, quickControlY, 20, 20, white(class_2561.method_43470("<")), button -> {
        }));
        // The page buttons share their positions with the file arrows below and start hidden.
        quickPrevPageButton.field_22764 = false;
        quickNextPageButton = method_37063(McmScreenUtil.styledButton(rightX + 24, quickControlY, 20, 20, white(class_2561.method_43470(">")), button -> {
        }));
        quickNextPageButton.field_22764 = false;
        filePrevButton = method_37063(McmScreenUtil.styledButton(rightX, quickControlY, 20, 20, white(class_2561.method_43470("<")), button -> {
            // Stops at the first file instead of going negative.
            if (fileIndex > 0) {
                fileIndex--;
                loadCurrentFile();
            }
        }));
        fileNextButton = method_37063(McmScreenUtil.styledButton(rightX + 24, quickControlY, 20, 20, white(class_2561.method_43470(">")), button -> {
            // With no selection nothing happens. With an empty file list size() - 1 is -1, so the
            // index never advances.
            if (selectedMod != null && fileIndex < scopedConfigFiles().size() - 1) {
                fileIndex++;
                loadCurrentFile();
            }
        }));
        reloadButton = method_37063(McmScreenUtil.styledButton(rightX + 54, quickControlY, 70, 20, white(McmI18n.component("mcm.action.reload")), button -> loadCurrentFile()));
        saveButton = method_37063(McmScreenUtil.styledButton(rightX + 128, quickControlY, 70, 20, white(McmI18n.component("mcm.action.save")), button -> saveCurrentFile()));

        hotkeysButton = method_37063(McmScreenUtil.styledButton(field_22789 - 208, field_22790 - 32, 90, 20, white(McmI18n.component("mcm.action.hotkeys")), button -> {
            // Skipped when field_22787 is null.
            if (field_22787 != null) {
                field_22787.method_1507(new class_6599(this, field_22787.field_1690));
            }
        }));
        hotkeysButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.action.hotkeys.description")));
        method_37063(McmScreenUtil.styledButton(field_22789 - 110, field_22790 - 32, 90, 20, white(class_2561.method_43471("gui.back")), button -> method_25419()));

        int editorTop = 178;
        // The editor spans y 178 to height - 44, the same band that rendering fills with the
        // editor background. Keep the two in step.
        int editorHeight = field_22790 - editorTop - 44;
        editor = class_7529.method_71507().method_71508(rightX).method_71512(editorTop)
                .method_71510(white(McmI18n.component("mcm.editor.placeholder"))).method_71514(0xFFFFFFFF)
                .method_71511(true).method_71516(0xFFFFFFFF).method_71513(false).method_71515(false)
                .method_71509(field_22793, rightWidth, editorHeight, McmI18n.component("mcm.action.text_editor"));
        editor.method_44402(200000);
        method_37063(editor);

        // The row count is fixed here. Rows are built once at y = 178 + row * quickRowHeight().
        quickVisibleRows = quickVisibleRows();
        for (int row = 0; row < quickVisibleRows; row++) {
            // The loop variable is not effectively final, so the lambdas capture this copy
            // instead.
            final int rowIndex = row;
            int y = 178 + row * quickRowHeight();
            // The right edge is the smaller of width - 46 and the pane's right edge minus 36. The
            // value field (102px at controlRight - 208) ends 6px before the toggle/apply slot at
            // controlRight - 100.
            int controlRight = Math.min(field_22789 - 46, rightX + rightWidth - QUICK_CONTROLS_RIGHT_PADDING);
            // Toggle and apply occupy the same slot in each row, and every row widget starts
            // hidden.
            class_4185 toggle = method_37063(McmScreenUtil.styledButton(controlRight - 100, y + 4, 96, 20, white(class_2561.method_43473()), button -> toggleQuickRow(rowIndex)));
            toggle.field_22764 = false;
            quickToggleButtons.add(toggle);

            class_342 valueEditor = new class_342(field_22793, controlRight - 208, y + 5, 102, 18, McmI18n.component("mcm.quick.value"));
            McmScreenUtil.styleTextField(valueEditor);
            valueEditor.method_1868(0xFFFFFFFF);
            valueEditor.method_1860(0xFFFFFFFF);
            valueEditor.method_1862(false);
            valueEditor.field_22764 = false;
            method_37063(valueEditor);
            quickValueEditors.add(valueEditor);

            class_4185 apply = method_37063(McmScreenUtil.styledButton(controlRight - 100, y + 4, 96, 20, white(McmI18n.component("mcm.action.apply")), button -> applyQuickRow(rowIndex)));
            apply.field_22764 = false;
            quickApplyButtons.add(apply);
        }

        // Filters are built before the list is filtered, and localized labels are applied last,
        // after every widget exists.
        rebuildAvailableFilters();
        refreshFilteredMods();
        refreshLocalizedWidgets();
        method_48265(searchBox);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // Drawn first because everything after it paints over it.
        McmScreenUtil.renderOverlayBackground(this, guiGraphics);

        // Left panel spans x 12 to 278. The right panel starts 10px later at 288 and ends 12px
        // from the right edge. Both run from PANEL_TOP down to height - 36.
        int leftRight = 278;
        McmScreenUtil.renderPanelBackground(guiGraphics, 12, PANEL_TOP, leftRight, field_22790 - PANEL_BOTTOM_PADDING);
        McmScreenUtil.renderPanelBackground(guiGraphics, leftRight + 10, PANEL_TOP, field_22789 - 12, field_22790 - PANEL_BOTTOM_PADDING);
        renderWatermark(guiGraphics);
        guiGraphics.method_60649(field_22793, white(McmI18n.component("mcm.screen.menu.title")), 64, 12, Mcm.textColor(), Integer.MIN_VALUE);
        renderSmallText(guiGraphics, McmI18n.component("mcm.screen.menu.author"), 64, 28, 0xD8D8D8);
        McmScreenUtil.renderTextFieldBackdrop(guiGraphics, searchBox);
        for (class_342 quickValueEditor : quickValueEditors) {
            if (quickValueEditor.field_22764) {
                McmScreenUtil.renderTextFieldBackdrop(guiGraphics, quickValueEditor);
            }
        }

        int rightX = leftRight + 18;
        int rightWidth = field_22789 - rightX - 20;
        if (selectedMod != null) {
            renderSelectedModHeader(guiGraphics, rightX, rightWidth);
            if (viewMode == ViewMode.QUICK) {
                renderQuickSettingLabels(guiGraphics, rightX, rightWidth);
            } else if (viewMode == ViewMode.INFO) {
                renderInfoPane(guiGraphics, rightX, rightWidth);
            } else {
                // Same band as the editor widget: y 178 to height - 44.
                McmScreenUtil.renderEditorBackground(guiGraphics, rightX, 178, rightX + rightWidth, field_22790 - 44);
                renderTextEditorLegend(guiGraphics, rightX);
                guiGraphics.method_60649(field_22793, white(currentFileLabel()), rightX + 210, field_22790 - 26, 0xFFFFFF, Integer.MIN_VALUE);
            }
        } else {
            guiGraphics.method_60649(field_22793, McmI18n.component("mcm.screen.no_selection"), rightX, 62, Mcm.textColor(), Integer.MIN_VALUE);
        }
        // The status line is drawn only when it has visible text.
        if (!status.getString().isBlank()) {
            guiGraphics.method_60649(field_22793, white(status), rightX + 168, field_22790 - 20, 0xFFFFFF, Integer.MIN_VALUE);
        }
        // Anything drawn after this call lands on top of it, so the scrollbar, list chrome, popups
        // and dropdowns follow it.
        super.method_25394(guiGraphics, mouseX, mouseY, delta);
        renderTextEditorScrollbar(guiGraphics, rightX, rightWidth);
        modListWidget.renderListChrome(guiGraphics);
        if (settingsPopupOpen) {
            // The popup's buttons are handed to the general pass as a set. They are then drawn one
            // by one after the popup backdrop, so they appear above it.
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
            // The picker and its two buttons are drawn only while the settings popup is open as
            // well.
            if (colorPopupOpen) {
                renderColorPickerPopup(guiGraphics);
                colorPickerWidget.method_25394(guiGraphics, mouseX, mouseY, delta);
                McmScreenUtil.renderStyledButton(guiGraphics, colorApplyButton);
                McmScreenUtil.renderStyledButton(guiGraphics, colorCancelButton);
            }
        } else {
            McmScreenUtil.renderStyledButtons(this, guiGraphics);
        }
        renderTopIconButtons(guiGraphics);
        // Dropdowns and tooltips come last so they overlay every other element.
        if (filterDropdownOpen) {
            renderFilterDropdown(guiGraphics, mouseX, mouseY);
        }
        if (scopeDropdownOpen) {
            renderScopeDropdown(guiGraphics, mouseX, mouseY);
        }
        renderQuickChoiceDropdown(guiGraphics, mouseX, mouseY);
        renderSourceIconTooltip(guiGraphics, mouseX, mouseY);
    }
}
