package org.nordatec.mcm.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7529;
import net.minecraft.class_7919;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;

@Environment(EnvType.CLIENT)
public class McmMenuScreen extends class_437 {

	private static final int MODRINTH_UI_INFO_PANE_Y = 150, MODRINTH_UI_LINE_HEIGHT = 11;

	private static final int MODRINTH_UI_PADDING = 10, QUICK_SETTING_START_Y = 178;

	private static final Map<String, String> GLOBAL_MODRINTH_UPDATE_STATES = new java.util.concurrent.ConcurrentHashMap<>();

	private static final Map<String, String> GLOBAL_CURSEFORGE_UPDATE_STATES = new java.util.concurrent.ConcurrentHashMap<>();

	private final class_437 parent;
	private final List<McmModService.DiscoveredMod> allMods = new ArrayList<>();
	private final List<McmModService.DiscoveredMod> filteredMods = new ArrayList<>();
	private final Map<String, EffectFilter> modFilters = new LinkedHashMap<>();
	private final List<class_4185> quickToggleButtons = new ArrayList<>();
	private final List<class_342> quickValueEditors = new ArrayList<>();
	private final List<class_4185> quickApplyButtons = new ArrayList<>();

	private class_342 searchBox;
	private ModListWidget modListWidget;
	private McmModService.DiscoveredMod selectedMod;
	private EffectFilter activeFilter = EffectFilter.ALL;
	private boolean filterDropdownOpen, scopeDropdownOpen;
	private ViewMode viewMode = ViewMode.INFO;
	private class_4185 quickTabButton, infoTabButton, textTabButton, scopeButton;
	private class_4185 quickPrevPageButton, quickNextPageButton, filePrevButton, fileNextButton, reloadButton, saveButton;
	private class_4185 websiteButton, updateButton, updateAllButton;
	private class_4185 issuesButton;
	private class_4185 settingsButton, infoToggleButton;
	private boolean settingsPopupOpen, colorPopupOpen;
	private InfoPaneMode infoPaneMode = InfoPaneMode.DESCRIPTION;
	private class_7529 editor;
	private final List<McmModService.QuickSettingEntry> quickEntries = new ArrayList<>();
	private int quickScrollOffset;
	private int quickChoiceDropdownEntry = -1;
	private int quickVisibleRows = 5, fileIndex;
	private class_2561 status = class_2561.method_43473();

	@Environment(EnvType.CLIENT)
	private enum ViewMode {
		QUICK, INFO, TEXT
	}

	@Environment(EnvType.CLIENT)
	private enum InfoPaneMode {
		DESCRIPTION, CHANGELOG
	}

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		// A click outside the colour picker, the settings popup and the settings button closes
		// both popups and is consumed, so it never reaches the widgets underneath.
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
		// The quick-setting choice dropdown gets the click before the icon, filter and scope hit
		// tests, so its items win wherever they overlap other controls.
		if (handleQuickChoiceDropdownClick(event.comp_4798(), event.comp_4799())) {
			return true;
		}

		String sourceIconUrl = sourceIconUrlAt(event.comp_4798(), event.comp_4799());
		if (!sourceIconUrl.isBlank()) {
			openExternalUrl(sourceIconUrl);
			return true;
		}
		// This is a fixed 50 by 50 square at x 296, y 70. It does not follow rightX, so it must be
		// kept in step with the thumbnail position by hand.
		if (selectedMod != null && isWithin(event.comp_4798(), event.comp_4799(), 296, 70, 50, 50)) {
			openSelectedWebsite();
			return true;
		}
		// Items are tested before the dropdown area below, so a click on an item selects it. A
		// click elsewhere inside the open dropdown is only swallowed.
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
		if (filterDropdownOpen && isDropdownArea(event.comp_4798(), event.comp_4799())) {
			return true;
		}
		if (scopeDropdownOpen && isScopeDropdownArea(event.comp_4798(), event.comp_4799())) {
			return true;
		}
		// A click outside the filter control closes the dropdown and still falls through to super,
		// so the click that closes it can also press another button.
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
		if (viewMode == ViewMode.QUICK && selectedMod != null && isQuickListArea(mouseX, mouseY)) {
			// One wheel step moves three rows whatever the scroll magnitude. A positive amount
			// (wheel up) moves toward the first entry. The event is consumed over the list even
			// when the offset cannot move.
			int amount = verticalAmount > 0.0 ? -3 : 3;
			int before = quickScrollOffset;
			quickScrollOffset += amount;
			clampQuickScrollOffset();
			// The offset is compared after clamping, so scrolling against either end does not
			// rebuild the row widgets.
			if (quickScrollOffset != before) {
				refreshQuickControls();
			}
			return true;
		}
		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public void method_25432() {
	}

	@Override
	public void method_25419() {
		if (field_22787 != null) {
			field_22787.method_1507(parent);
		}
	}

	private void refreshFilteredMods() {
		// Filters are rebuilt first because matchesActiveFilter and sortBucket read modFilters.
		rebuildAvailableFilters();
		filteredMods.clear();
		// A null search box counts as an empty query, which matches every mod. Lower-casing in
		// Locale.ROOT keeps matching independent of the user's locale.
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
		// The current selection is kept while it is still visible. Otherwise the first visible mod
		// is selected, or none when the list is empty.
		if (selectedMod != null && filteredMods.contains(selectedMod)) {
			refreshRightPane();
		} else {
			setSelectedMod(filteredMods.isEmpty() ? null : filteredMods.getFirst());
		}
	}

	private void sortFilteredMods() {
		// The sort order is: filter group, then editable mods before read-only ones, then display
		// name ignoring case.
		Comparator<McmModService.DiscoveredMod> comparator = Comparator
				.comparingInt(this::sortBucket)
				.thenComparing(mod -> mod.isEditable() ? 0 : 1)
				.thenComparing(McmModService.DiscoveredMod::displayName, String.CASE_INSENSITIVE_ORDER);
		filteredMods.sort(comparator);
	}

	private int sortBucket(McmModService.DiscoveredMod mod) {
		// Under a specific filter every mod lands in bucket 0, so only the editable flag and the
		// name decide the order. Mod IDs missing from modFilters sort with OTHER.
		if (activeFilter != EffectFilter.ALL) {
			return 0;
		}
		return modFilters.getOrDefault(mod.modId(), EffectFilter.OTHER).displayOrder();
	}

	private void setSelectedMod(McmModService.DiscoveredMod mod) {
		// This is an identity check. Reselecting the same mod keeps its scroll offset and file
		// index.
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
		requestSelectedModrinthContent();
		// TEXT is kept only while the tab is shown, the advanced editor is enabled and the mod has
		// files in the current scope. Otherwise the view falls back to QUICK when possible, else
		// to INFO.
		if (viewMode == ViewMode.TEXT && (!Mcm.showTextEditorTab() || !Mcm.advancedEditorEnabled() || !mod.hasConfigFiles(Mcm.configScope()))) {
			viewMode = mod.hasQuickSettings(Mcm.configScope()) ? ViewMode.QUICK : ViewMode.INFO;
		}
		if (viewMode == ViewMode.QUICK && !mod.hasQuickSettings(Mcm.configScope())) {
			viewMode = Mcm.showTextEditorTab() && Mcm.advancedEditorEnabled() && mod.hasConfigFiles(Mcm.configScope()) ? ViewMode.TEXT : ViewMode.INFO;
		}
		refreshRightPane();
	}

	private void refreshRightPane() {
		boolean hasSelection = selectedMod != null;
		boolean hasQuick = hasSelection && selectedMod.hasQuickSettings(Mcm.configScope());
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
		infoToggleButton.field_22764 = hasSelection && viewMode == ViewMode.INFO;
		websiteButton.field_22763 = hasSelection && !selectedMod.websiteUrl().isBlank();
		updateButton.field_22763 = hasSelection && hasUpdateSource(selectedMod);
		updateAllButton.field_22763 = allMods.stream().anyMatch(this::hasUpdateSource);
		issuesButton.field_22763 = hasSelection && !selectedMod.issuesUrl().isBlank();
		infoToggleButton.field_22763 = infoToggleButton.field_22764;
		refreshInfoToggleButton();
		if (viewMode == ViewMode.TEXT && !hasFiles) {
			viewMode = hasQuick ? ViewMode.QUICK : ViewMode.INFO;
		}
		if (viewMode == ViewMode.QUICK && !hasQuick) {
			viewMode = hasFiles ? ViewMode.TEXT : ViewMode.INFO;
		}
		// With no selection the view rests on QUICK. refreshQuickControls then hides every row,
		// because it requires a selected mod.
		if (viewMode == ViewMode.INFO && !hasSelection) {
			viewMode = ViewMode.QUICK;
		}

		quickEntries.clear();
		if (hasSelection) {
			quickEntries.addAll(McmModService.loadQuickSettings(selectedMod, Mcm.configScope()));
		}
		// The visible row count is capped by the number of prebuilt row widgets, so the get(row)
		// calls in refreshQuickControls stay in range.
		quickVisibleRows = Math.min(quickToggleButtons.size(), quickVisibleRows());
		// The offset is clamped again after reloading entries, because the new mod or scope may
		// have fewer settings.
		clampQuickScrollOffset();
		if (viewMode != ViewMode.QUICK) {
			quickChoiceDropdownEntry = -1;
		}

		editor.field_22764 = viewMode == ViewMode.TEXT && hasFiles;
		editor.field_22763 = editor.field_22764;
		if (editor.field_22764) {
			loadCurrentFile();
		} else {
			// A hidden editor is emptied, so it keeps no file text from a previous mod.
			editor.method_44400("");
		}
		refreshQuickControls();
		updateFooterButtons();
	}

	private void refreshQuickControls() {
		boolean showQuick = viewMode == ViewMode.QUICK && selectedMod != null;
		int start = quickScrollOffset;
		for (int row = 0; row < quickVisibleRows; row++) {
			int entryIndex = start + row;
			class_4185 toggle = quickToggleButtons.get(row);
			class_342 editorBox = quickValueEditors.get(row);
			class_4185 apply = quickApplyButtons.get(row);
			// Rows are repositioned even when hidden, so they appear in the right place once
			// shown.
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
					// The box is reset to the stored value on every refresh. Text typed but not
					// applied is lost when the list scrolls or the pane refreshes.
					editorBox.method_1852(entry.value());
					editorBox.method_47400(class_7919.method_47407(tooltip));
					apply.field_22764 = true;
					apply.field_22763 = true;
					apply.method_47400(class_7919.method_47407(tooltip));
				}
			}
		}
	}

	private void updateFooterButtons() {
		boolean textMode = viewMode == ViewMode.TEXT && selectedMod != null && Mcm.advancedEditorEnabled() && selectedMod.hasConfigFiles(Mcm.configScope());
		boolean quickMode = viewMode == ViewMode.QUICK && selectedMod != null;
		quickPrevPageButton.field_22764 = quickMode;
		quickNextPageButton.field_22764 = quickMode;
		quickPrevPageButton.field_22764 = false;
		quickNextPageButton.field_22764 = false;
		quickPrevPageButton.field_22763 = false;
		quickNextPageButton.field_22763 = false;
		filePrevButton.field_22764 = textMode;
		fileNextButton.field_22764 = textMode;
		reloadButton.field_22764 = textMode;
		saveButton.field_22764 = textMode;
		if (textMode) {
			filePrevButton.field_22763 = fileIndex > 0;
			// Next is enabled while another file follows. With three files, indexes 0 and 1 enable
			// it and index 2 does not.
			fileNextButton.field_22763 = selectedMod != null && fileIndex < scopedConfigFiles().size() - 1;
		}
	}

	private void renderQuickSettingLabels(class_332 guiGraphics, int rightX, int rightWidth) {
		int rowHeight = quickRowHeight();
		int paneBottom = quickListBottom();
		McmScreenUtil.renderEditorBackground(guiGraphics, rightX - 6, QUICK_SETTING_START_Y - 8, rightX + rightWidth, paneBottom + 8);
		int start = quickScrollOffset;
		// The end is clamped to the entry count. With offset 5, five visible rows and 7 entries,
		// only indexes 5 and 6 are drawn.
		int end = Math.min(start + quickVisibleRows, quickEntries.size());
		for (int index = start; index < end; index++) {
			McmModService.QuickSettingEntry entry = quickEntries.get(index);
			int row = index - start;
			int y = QUICK_SETTING_START_Y + row * rowHeight;
			// Shading depends on the screen row, not the entry index, so the stripes stay fixed
			// while the content scrolls.
			if (row % 2 == 0) {
				guiGraphics.method_25294(rightX - 2, y, rightX + rightWidth - 16, Math.min(y + rowHeight - 6, paneBottom), 0x24000000);
			}
			guiGraphics.method_60649(field_22793, white(class_2561.method_43470(entry.label())), rightX, y + 3, 0xFFFFFF, Integer.MIN_VALUE);
			guiGraphics.method_25294(rightX, y + rowHeight - 5, field_22789 - MODRINTH_UI_PADDING * 2, y + rowHeight - 4, 0x665F646B);
		}
		if (quickEntries.isEmpty()) {
			guiGraphics.method_60649(field_22793, white(McmI18n.component("mcm.quick.none")), rightX, QUICK_SETTING_START_Y, 0xFFFFFF, Integer.MIN_VALUE);
		}
		renderQuickScrollbar(guiGraphics, rightX + rightWidth - 7 - 6, QUICK_SETTING_START_Y, paneBottom);
	}

	private void renderSelectedModHeader(class_332 guiGraphics, int rightX, int rightWidth) {
		renderModThumbnail(guiGraphics, rightX, 70, 50, selectedMod);
		int textX = rightX + 60;
		int nameY = 77;
		String name = "\u00a74" + selectedMod.displayName();
		guiGraphics.method_60649(field_22793, class_2561.method_43470(name), textX, nameY, 0xFFFFFF, 0x90000000);
		String tag = tagLabel(selectedMod);
		// The tag sits 8 px after the name but is pulled left so it ends at least 48 px before the
		// pane edge. The source icons start 40 px from that edge.
		int tagX = Math.min(textX + field_22793.method_1727(name) + 8, rightX + rightWidth - tagWidth(tag) - 48);
		renderTag(guiGraphics, tag, tagX, 76, tagColors(selectedMod));
		guiGraphics.method_60649(field_22793, class_2561.method_43470("\u00a78ID\u00a7f: " + selectedMod.modId()), textX, 89, 0xCBD5E1, 0x70000000);
		guiGraphics.method_60649(field_22793, McmI18n.component("mcm.mod.version", selectedMod.version()), textX, 99, 0xE8EEF8, 0x70000000);
		guiGraphics.method_60649(field_22793, McmI18n.component("mcm.mod.author", selectedMod.authorLine()), textX, 109, 0xCBD5E1, 0x70000000);
		renderSourceIcons(guiGraphics, rightX + rightWidth - 40, 78, selectedMod);
		// These maps are static, so update results outlive this screen. A mod with no entry shows
		// the not-checked text.
		String modrinthState = GLOBAL_MODRINTH_UPDATE_STATES.getOrDefault(selectedMod.modId(), McmI18n.translate("mcm.update.not_checked"));
		String curseForgeState = GLOBAL_CURSEFORGE_UPDATE_STATES.getOrDefault(selectedMod.modId(), McmI18n.translate("mcm.update.not_checked"));
		guiGraphics.method_60649(field_22793, white(class_2561.method_43470("Modrinth: " + modrinthState)), rightX, 122, 0xD6E4FF, Integer.MIN_VALUE);
		guiGraphics.method_60649(field_22793, white(class_2561.method_43470("CurseForge: " + curseForgeState)), rightX, 134, 0xFFD9B06A, Integer.MIN_VALUE);
	}

	private void renderInfoPane(class_332 guiGraphics, int rightX, int rightWidth) {
		if (selectedMod == null) {
			return;
		}
		int paneX = rightX;
		int paneY = MODRINTH_UI_INFO_PANE_Y;
		int paneWidth = rightWidth;
		// The pane runs from y 150 to 44 px above the screen bottom. For a screen 300 high it is
		// 106 px tall.
		int paneHeight = field_22790 - paneY - 44;
		int contentX = paneX + MODRINTH_UI_PADDING * 2;
		int contentY = paneY + 34;
		infoToggleButton.method_46421(paneX + paneWidth - 118);
		infoToggleButton.method_46419(paneY + MODRINTH_UI_PADDING - 2);
		McmScreenUtil.renderPanelBackground(guiGraphics, paneX, paneY, paneX + paneWidth, paneY + paneHeight);
		class_2561 title = infoPaneMode == InfoPaneMode.DESCRIPTION ? McmI18n.component("mcm.info.description") : McmI18n.component("mcm.info.changelog");
		guiGraphics.method_60649(field_22793, white(title), contentX, paneY + MODRINTH_UI_PADDING + 2, 0xFFFFFF, 0x90000000);
		// On short screens this height goes negative; for example, 106 - 124 is -18.
		// renderInfoText still draws one line.
		renderInfoText(guiGraphics, contentX, contentY, paneWidth - MODRINTH_UI_PADDING * 4, paneHeight - 124);
		int detailsY = paneY + paneHeight - 76;
		guiGraphics.method_25294(contentX, detailsY - 8, paneX + paneWidth - MODRINTH_UI_PADDING * 2, detailsY - 7, 0x665F646B);
		guiGraphics.method_27535(field_22793, white(McmI18n.component("mcm.info.links")), contentX, detailsY, 0xE8EEF8);
		guiGraphics.method_27535(field_22793, white(class_2561.method_43470(McmI18n.translate("mcm.info.website", shortUrl(selectedMod.websiteUrl())))), contentX, detailsY + 12, 0xB7C7D9);
		guiGraphics.method_27535(field_22793, white(class_2561.method_43470(McmI18n.translate("mcm.info.license", selectedMod.licenseLine()))), contentX, detailsY + 24, 0xB7C7D9);
		guiGraphics.method_27535(field_22793, white(class_2561.method_43470(McmI18n.translate("mcm.info.configs", selectedMod.configFiles(Mcm.configScope()).size(), selectedMod.jsonQuickEditCount()))), contentX, detailsY + 36, 0xB7C7D9);
	}

	private void renderInfoText(class_332 guiGraphics, int x, int y, int width, int maxHeight) {
		String text = infoPaneMode == InfoPaneMode.DESCRIPTION ? selectedModrinthDescription() : selectedModrinthChangelog();
		int lineHeight = MODRINTH_UI_LINE_HEIGHT;
		// At 11 px per line, a height of 100 allows 9 lines. Zero or negative heights still allow
		// one.
		int maxLines = Math.max(1, maxHeight / lineHeight);
		List<String> lines = wrapPlainText(text, width);
		int count = Math.min(maxLines, lines.size());
		for (int i = 0; i < count; i++) {
			guiGraphics.method_60649(field_22793, white(class_2561.method_43470(lines.get(i))), x, y + i * lineHeight, 0xFFFFFFFF, 0xAA000000);
		}
		// The ellipsis is drawn at the position of the last shown line when the text is longer
		// than fits.
		if (lines.size() > maxLines) {
			guiGraphics.method_60649(field_22793, white(class_2561.method_43470("...")), x, y + (maxLines - 1) * lineHeight, 0xFFFFFFFF, 0xAA000000);
		}
	}

	private List<String> wrapPlainText(String text, int width) {
		List<String> lines = new ArrayList<>();
		// Null or blank text yields one empty line, so callers always receive at least one
		// element.
		if (text == null || text.isBlank()) {
			lines.add("");
			return lines;
		}
		// CRLF and lone CR become LF before splitting. Blank lines stay as empty entries, but
		// split drops trailing ones.
		for (String rawLine : text.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
			String line = rawLine.trim();
			if (line.isEmpty()) {
				lines.add("");
				continue;
			}
			StringBuilder current = new StringBuilder();
			// Runs of whitespace inside a line collapse to single spaces. Wrapping is greedy by
			// pixel width.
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
					// Only a word wider than the whole line on its own goes to splitLongWord.
					// Shorter words start a new line.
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

}
