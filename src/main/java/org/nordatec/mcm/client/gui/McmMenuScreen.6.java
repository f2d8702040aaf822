package org.nordatec.mcm.client.gui;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.config.McmConfigStore;
import org.nordatec.mcm.service.McmModService;
import org.phoenix_core.client.color.HexColor;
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
return McmI18n.component(this.key);
}
}

/**
 * Static and concurrent because background tasks write these caches and every instance of this
 * screen reads them.
 */
private static final Map<String, String> MODRINTH_DESCRIPTIONS = new ConcurrentHashMap<>();
private static final Map<String, String> MODRINTH_CHANGELOGS = new ConcurrentHashMap<>();
private static final Set<String> MODRINTH_DESCRIPTION_REQUESTS = ConcurrentHashMap.newKeySet();
private final List<McmModService.DiscoveredMod> allMods = new ArrayList<>();
private final List<McmModService.DiscoveredMod> filteredMods = new ArrayList<>();
private final List<class_4185> quickApplyButtons = new ArrayList<>();
private class_342 searchBox;
private class_4185 filterButton;
private McmModService.DiscoveredMod selectedMod;
private boolean scopeDropdownOpen;
private ViewMode viewMode = ViewMode.INFO;
private class_4185 quickTabButton;
private class_4185 infoTabButton;
private class_4185 textTabButton;
private class_4185 scopeButton;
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
private class_2561 status = class_2561.method_43473();
private final List<McmModService.QuickSettingEntry> quickEntries = new ArrayList<>();
private InfoPaneMode infoPaneMode = InfoPaneMode.DESCRIPTION;

/** Reloads the quick settings of the selected mod for the current scope and shows the given status. */
private void reloadQuickEntries(class_2561 message) {
// Without a selection, nothing is cleared and the status message is not shown.
if (selectedMod == null) {
return;
}
quickEntries.clear();
quickEntries.addAll(McmModService.loadQuickSettings(selectedMod, Mcm.configScope()));
// Clamped after the list is replaced because the new scope may have fewer entries than the current
// scroll offset allows.
clampQuickScrollOffset();
status = message;
refreshQuickControls();
updateFooterButtons();
}

/** Rediscovers mods and reapplies translations, keeping the current selection when it is still listed. */
private void reloadLocalizedData() {
// The id is captured before the list is rebuilt because the old mod objects are replaced. The
// selection is restored only if that id is still in the filtered list.
String selectedModId = selectedMod == null ? null : selectedMod.modId();
allMods.clear();
allMods.addAll(McmModService.discoverMods());
refreshLocalizedWidgets();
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
// Hiding the text editor while it is open falls back to Quick when the selected mod has quick
// settings in the current scope, otherwise to Info.
if (viewMode == ViewMode.TEXT && !Mcm.showTextEditorTab()) {
viewMode = selectedMod != null && selectedMod.hasQuickSettings(Mcm.configScope()) ? ViewMode.QUICK : ViewMode.INFO;
}
refreshLocalizedWidgets();
refreshRightPane();
}

private void renderSettingsPopup(class_332 guiGraphics) {
int width = 190;
int height = 264;
// The 190 x 264 popup size is repeated in isSettingsPopupArea and updateSettingsPopupButtons. All
// three places must change together.
int left = (this.field_22789 - width) / 2;
int top = (this.field_22790 - height) / 2;
// Dims the whole screen with 0x99000000 behind the popup.
guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, -1728053248);
McmScreenUtil.renderPanelBackground(guiGraphics, left, top, left + width, top + height);
guiGraphics.method_27534(this.field_22793, white(McmI18n.component("mcm.settings.title")), left + width / 2, top + 10, Mcm.textColor());
guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.text_editor")), left + 16, top + 37, Mcm.textColor(), Integer.MIN_VALUE);
guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.scope")), left + 16, top + 65, Mcm.textColor(), Integer.MIN_VALUE);
guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.border")), left + 16, top + 93, Mcm.textColor(), Integer.MIN_VALUE);
guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.button")), left + 16, top + 121, Mcm.textColor(), Integer.MIN_VALUE);
guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.background")), left + 16, top + 149, Mcm.textColor(), Integer.MIN_VALUE);
guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.scrollbar")), left + 16, top + 177, Mcm.textColor(), Integer.MIN_VALUE);
guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.text")), left + 16, top + 205, Mcm.textColor(), Integer.MIN_VALUE);
guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.settings.color.selected_mod")), left + 16, top + 233, Mcm.textColor(), Integer.MIN_VALUE);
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

private void updateSettingsPopupButtons() {
// Does nothing until the popup buttons exist, because layout can run before they are created.
if (this.settingsTextEditorButton != null && this.settingsScopeButton != null && this.settingsBorderColorButton != null && this.settingsScrollbarColorButton != null && this.colorApplyButton != null) {
int width = 190;
int height = 264;
int left = (this.field_22789 - width) / 2;
int top = (this.field_22790 - height) / 2;
// Rows are 28 px apart from top + 32. Labels and previews in renderSettingsPopup use the same 28
// px step and must stay aligned with these rows.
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
// Both widget flags on every popup button follow settingsPopupOpen together.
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
} else {
return;
}
}

private void openColorPicker(ColorTarget target) {
this.activeColorTarget = target;
this.colorPopupOpen = true;
// The editor always starts from the stored value of the chosen target, so leftovers from an
// earlier cancelled edit are discarded.
this.pendingColorHex = this.colorValue(target);
this.colorPickerWidget.setColor(HexColor.parse(this.pendingColorHex));
this.colorPickerWidget.field_22764 = true;
this.updateColorPopupControls();
}

private void closeColorPicker() {
this.colorPopupOpen = false;
if (this.colorPickerWidget != null) {
this.colorPickerWidget.field_22764 = false;
// Drops focus as well as hiding, so the hidden picker no longer takes keyboard input.
this.colorPickerWidget.method_25365(false);
}

this.updateColorPopupControls();
}

private void applyColorPicker() {
// Input that does not sanitize falls back to the target's current stored value, so an invalid
// entry rewrites the existing colour.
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

// Saved right away so an applied colour persists without the footer Save button.
McmConfigStore.INSTANCE.save();
this.closeColorPicker();
// Runs after closing so the settings buttons show the new hex value and the colour controls pick
// up the closed state.
this.updateSettingsPopupButtons();
}

private void updateColorPopupControls() {
// Does nothing until the picker and both buttons exist, because this can run before the widgets
// are created.
if (this.colorPickerWidget != null && this.colorApplyButton != null && this.colorCancelButton != null) {
int width = this.colorPopupWidth();
int height = this.colorPopupHeight();
int left = this.colorPopupX();
int top = this.colorPopupY();
this.colorPickerWidget.method_46421(left + 18);
this.colorPickerWidget.method_46419(top + 38);
this.colorPickerWidget.method_25358(360);
// Apply and Cancel sit 148 and 76 px in from the right edge and 28 px above the bottom edge.
this.colorApplyButton.method_46421(left + width - 148);
this.colorApplyButton.method_46419(top + height - 28);
this.colorCancelButton.method_46421(left + width - 76);
this.colorCancelButton.method_46419(top + height - 28);
this.colorPickerWidget.field_22764 = this.colorPopupOpen;
this.colorApplyButton.field_22764 = this.colorPopupOpen;
this.colorApplyButton.field_22763 = this.colorPopupOpen;
this.colorCancelButton.field_22764 = this.colorPopupOpen;
this.colorCancelButton.field_22763 = this.colorPopupOpen;
} else {
return;
}
}

private void renderColorPickerPopup(class_332 guiGraphics) {
int width = this.colorPopupWidth();
int height = this.colorPopupHeight();
int left = this.colorPopupX();
int top = this.colorPopupY();
// Dims with 0xAA000000, darker than the settings overlay, since this popup opens over the settings
// popup.
guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, -1442840576);
McmScreenUtil.renderPanelBackground(guiGraphics, left, top, left + width, top + height);
guiGraphics.method_60649(this.field_22793, white(this.activeColorTarget.label()), left + 18, top + 8, Mcm.textColor(), Integer.MIN_VALUE);
int previewColor = this.parsePreviewColor(this.pendingColorHex, this.activeColorTarget);
// The preview square sits 36 px in from the right edge, level with the title.
renderColorPreview(guiGraphics, left + width - 18 - 18, top + 7, previewColor);
guiGraphics.method_60649(this.field_22793, white(class_2561.method_43470(Mcm.sanitizeHexColor(this.pendingColorHex, this.colorValue(this.activeColorTarget)))), left + 18, top + height - 42, Mcm.textColor(), Integer.MIN_VALUE);
}

private boolean isColorPopupArea(double mouseX, double mouseY) {
return isWithin(mouseX, mouseY, this.colorPopupX(), this.colorPopupY(), this.colorPopupWidth(), this.colorPopupHeight());
}

private int colorPopupWidth() {
return 396;
}

private int colorPopupHeight() {
// This reads the Apply button's height, so every popup geometry helper needs that button created
// first. With a 20 px button the height is 146 + 20 + 8 + 12 = 186.
return 146 + this.colorApplyButton.method_25364() + 8 + 12;
}

private int colorPopupX() {
return (this.field_22789 - this.colorPopupWidth()) / 2;
}

private int colorPopupY() {
return (this.field_22790 - this.colorPopupHeight()) / 2;
}

private void renderColorPreview(class_332 guiGraphics, int x, int y, int color) {
// Draws a 16 px white rounded frame, then fills a 14 px inset with the colour so dark colours stay
// visible.
McmScreenUtil.fillRoundedRect(guiGraphics, x, y, x + 16, y + 16, -1, 4);
McmScreenUtil.fillRoundedRect(guiGraphics, x + 1, y + 1, x + 15, y + 15, color, 3);
}

private int parsePreviewColor(String value, ColorTarget fallbackTarget) {
String fallbackHex = this.colorValue(fallbackTarget);
String sanitized = Mcm.sanitizeHexColor(value, fallbackHex);

try {
// Skips the leading character of the sanitized value and forces full alpha. For example "#336699"
// gives 0xFF336699. A value that still fails to parse gives opaque magenta, 0xFFFF00FF.
return -16777216 | Integer.parseInt(sanitized.substring(1), 16);
} catch (NumberFormatException exception) {
return -65281;
}
}

private int withAlpha(int color, int alpha) {
// Alpha is clamped to 0..255 and replaces the top byte. For example withAlpha(0x123456, 300) gives
// 0xFF123456.
return Math.max(0, Math.min(255, alpha)) << 24 | color & 16777215;
}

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

private void refreshInfoToggleButton() {
if (this.infoToggleButton == null) {
return;
}

// The label names the other mode, the one a click switches to.
this.infoToggleButton.method_25355(white(this.infoPaneMode == InfoPaneMode.DESCRIPTION ? McmI18n.component("mcm.info.show_changelog") : McmI18n.component("mcm.info.show_description")));
}

private void requestSelectedModrinthContent() {
if (this.selectedMod == null) {
return;
}

// Only the content for the visible pane is requested, so the changelog is fetched only once it is
// shown.
if (this.infoPaneMode == InfoPaneMode.DESCRIPTION) {
requestModrinthDescription(this.selectedMod);
} else {
requestModrinthChangelog(this.selectedMod);
}
}

private String selectedModrinthDescription() {
if (this.selectedMod == null) {
// With no selection this returns without starting any fetch.
return this.selectedMod == null ? "" : this.selectedMod.description();
} else {
String key = this.selectedMod.modId();
requestModrinthDescription(this.selectedMod);
// Until the background task stores a result, this returns the loading text. Calling it repeatedly
// starts no extra fetches.
return MODRINTH_DESCRIPTIONS.getOrDefault(key, McmI18n.translate("mcm.info.loading"));
}
}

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
// The add on the request set is the real once-per-mod guard: it returns false for any id already
// queued, so concurrent callers start at most one background task per mod id. An id stays in the
// set after a failure, so a failed fetch is not retried while the class is loaded.
if (mod != null && !MODRINTH_DESCRIPTIONS.containsKey(mod.modId()) && MODRINTH_DESCRIPTION_REQUESTS.add(mod.modId())) {
CompletableFuture.runAsync(() -> {
try {
// The MCM mod itself is looked up on CurseForge only. Every other mod tries Modrinth first and
// falls back to CurseForge when that result is blank.
String description = this.isMcmMod(mod) ? fetchCurseForgeDescription(mod) : fetchFirstModrinthDescription(mod);
if (description.isBlank() && !this.isMcmMod(mod)) {
description = fetchCurseForgeDescription(mod);
}

// If both remote sources come back blank, the mod's own local description is used.
if (description.isBlank()) {
description = mod.description();
}

// Stored text is already translated, so a later language change does not update cached
// descriptions or the loading, failure and not-found messages.
MODRINTH_DESCRIPTIONS.put(mod.modId(), description.isBlank() ? McmI18n.translate("mcm.info.no_modrinth") : description);
} catch (Exception ignored) {
// Any exception from either fetch caches the failure message in place of a description.
MODRINTH_DESCRIPTIONS.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
}
});
}
}

}
