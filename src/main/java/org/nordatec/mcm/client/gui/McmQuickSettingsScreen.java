/*
 * Lists one mod's quick settings as a scrollable table and lets the user change them in place.
 * Initialisation builds a fixed pool of widgets sized to the window, with one toggle, one text box
 * and one apply button per visible row. refreshRows binds that pool to the entries starting at
 * scrollOffset and shows only the controls matching each entry's type. A change goes through the
 * entry's applyValue and then reloadEntries, which reloads the list for the current scope and
 * rebinds the rows, or a fresh copy of the screen opens when the entry asks for a UI reload.
 * Choice entries open a dropdown that render draws last and the click override checks before the
 * ordinary widgets.
 */
package org.nordatec.mcm.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;

@Environment(EnvType.CLIENT)
public class McmQuickSettingsScreen extends class_437 {
    /**
     * Packed ARGB with a partial alpha byte, used for the thin line drawn under each row.
     */
    private static final int SEPARATOR_COLOR = 0x66AA2020;
    /**
     * Entries moved per wheel notch; the size of the wheel amount is ignored, only its sign
     * counts.
     */
    private static final int SCROLL_STEP = 3;
    /**
     * Width in pixels of the scrollbar track, which starts 24 px in from the right edge.
     */
    private static final int SCROLLBAR_WIDTH = 7;

    private final class_437 parent;
    private final McmModService.DiscoveredMod mod;
    /**
     * Indices into this list are absolute entry indices, while the three widget lists below are
     * indexed by visible row.
     */
    private final List<McmModService.QuickSettingEntry> entries = new ArrayList<>();
    /**
     * After initialisation each of the three widget lists holds visibleRows widgets, and visible
     * row r shows entry scrollOffset + r.
     */
    private final List<class_4185> toggleButtons = new ArrayList<>();
    private final List<class_342> valueEditors = new ArrayList<>();
    private final List<class_4185> applyButtons = new ArrayList<>();

    private class_4185 previousPageButton;
    private class_4185 nextPageButton;
    private class_4185 scopeButton;
    /**
     * Index of the first entry shown, kept within 0..maxScrollOffset() by clampScrollOffset.
     */
    private int scrollOffset;
    /**
     * Absolute entry index whose dropdown is open, or -1 for none; reset on every reload because
     * indices may then point at other entries.
     */
    private int choiceDropdownEntry = -1;
    /**
     * Recomputed from the window height on each initialisation, and the widget lists are sized
     * from it.
     */
    private int visibleRows = 9;
    /**
     * Drawn at the bottom left; starts empty and is replaced after each apply, scope change or
     * failure.
     */
    private class_2561 status = class_2561.method_43473();

    /**
     * The parent is where method_25419 and UI reloads lead back to, and mod selects whose quick
     * settings are loaded.
     */
    public McmQuickSettingsScreen(class_437 parent, McmModService.DiscoveredMod mod) {
        super(McmI18n.component("mcm.action.quick_settings"));
        this.parent = parent;
        this.mod = mod;
    }

    /**
     * Rebuilds everything on each run: entries are reloaded and the three widget lists are cleared
     * before new widgets are added, so stale widgets from an earlier size are not reused.
     */
    @Override
    protected void method_25426() {
        this.entries.clear();
        this.entries.addAll(McmModService.loadQuickSettings(this.mod, Mcm.configScope()));
        this.toggleButtons.clear();
        this.valueEditors.clear();
        this.applyButtons.clear();

        // Widgets sit at top + 2, which is 80, the same y at which render draws the first row's
        // text.
        int top = 78;
        // Must be set before the clamp and the loop, since both the loop and refreshRows index the
        // widget lists up to visibleRows.
        this.visibleRows = visibleRows();
        // More rows after a resize lower the largest offset, so the offset is clamped again.
        clampScrollOffset();
        for (int row = 0; row < this.visibleRows; row++) {
            // The handlers receive the visible row, not the entry index, and add scrollOffset
            // themselves when clicked.
            int rowIndex = row;
            int y = top + (row * rowHeight());
            // Right anchor for the controls, 52 px in from the edge, clear of the scrollbar at
            // width - 24.
            int controlRight = this.field_22789 - 52;
            // The toggle and the apply button share one slot; the BOOLEAN, CHOICE and
            // NUMBER/STRING cases of refreshRows each show only one of them.
            class_4185 toggle = this.method_37063(McmScreenUtil.styledButton(
                    controlRight - 118,
                    y + 2,
                    112,
                    20,
                    white(class_2561.method_43473()),
                    button -> toggleRow(rowIndex)
            ));
            // Hidden until refreshRows binds an entry to this row.
            toggle.field_22764 = false;
            this.toggleButtons.add(toggle);

            // The text box spans controlRight - 274 to controlRight - 124, leaving 6 px before the
            // toggle/apply slot.
            class_342 editBox = new class_342(this.field_22793, controlRight - 274, y + 2, 150, 20, McmI18n.component("mcm.quick.value"));
            McmScreenUtil.styleTextField(editBox);
            editBox.method_1868(0xFFFFFFFF);
            editBox.method_1860(0xFFFFFFFF);
            // refreshRows sets this back to true only for NUMBER and STRING rows.
            editBox.method_1862(false);
            editBox.field_22764 = false;
            this.method_37063(editBox);
            this.valueEditors.add(editBox);

            class_4185 apply = this.method_37063(McmScreenUtil.styledButton(
                    controlRight - 118,
                    y + 2,
                    112,
                    20,
                    white(McmI18n.component("mcm.action.apply")),
                    button -> applyRow(rowIndex)
            ));
            apply.field_22764 = false;
            this.applyButtons.add(apply);
        }

        this.previousPageButton = this.method_37063(McmScreenUtil.styledButton(
                20,
                this.field_22790 - 32,
                20,
                20,
                white(class_2561.method_43470("<")),
                button -> {
                }
        ));
        this.previousPageButton.field_22764 = false;
        this.nextPageButton = this.method_37063(McmScreenUtil.styledButton(
                44,
                this.field_22790 - 32,
                20,
                20,
                white(class_2561.method_43470(">")),
                button -> {
                }
        ));
        this.nextPageButton.field_22764 = false;

        // Cycles the global config scope and reloads the entries for the new scope; reloadEntries
        // also relabels this button.
        this.scopeButton = this.method_37063(McmScreenUtil.styledButton(
                72,
                this.field_22790 - 32,
                120,
                20,
                white(class_2561.method_43473()),
                button -> {
                    Mcm.cycleConfigScope();
                    reloadEntries(McmI18n.component("mcm.quick.applied"));
                }
        ));
        this.scopeButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.quick.scope_cycle")));
        this.method_37063(McmScreenUtil.styledButton(
                this.field_22789 - 110,
                this.field_22790 - 32,
                90,
                20,
                white(class_2561.method_43471("gui.back")),
                button -> this.method_25419()
        ));
        // Labelled after creation with the same text reloadEntries sets, both read from the
        // current scope.
        this.scopeButton.method_25355(white(McmI18n.component("mcm.scope.button", McmModService.scopeLabel(Mcm.configScope()))));
        // Binds the freshly built widgets to entries at the clamped offset; without it every row
        // control would stay hidden.
        refreshRows();
    }

    /**
     * Draw order: backgrounds and row text first, then the super call and styled buttons, and the
     * dropdown last so it covers the rows beneath it.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        McmScreenUtil.renderOverlayBackground(this, guiGraphics);
        guiGraphics.method_27534(this.field_22793, white(class_2561.method_43470(this.mod.displayName())), this.field_22789 / 2, 14, 0xFFFFFFFF);
        guiGraphics.method_27534(this.field_22793, white(McmI18n.component("mcm.quick.subtitle")), this.field_22789 / 2, 26, 0xFFFFFFFF);
        guiGraphics.method_27534(
                this.field_22793,
                white(McmI18n.component("mcm.editor.scope", McmModService.scopeLabel(Mcm.configScope()))),
                this.field_22789 / 2,
                40,
                0xFFFFFFFF
        );
        guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.option.info_hint")), 20, 56, 0xFFFFFFFF, 0x80000000);

        int start = this.scrollOffset;
        // Example: 20 entries, 9 rows and offset 15 give end 20, so only 5 rows get text while
        // refreshRows hides the other four rows' widgets.
        int end = Math.min(start + this.visibleRows, this.entries.size());
        int left = 20;
        for (int index = start; index < end; index++) {
            McmModService.QuickSettingEntry entry = this.entries.get(index);
            int row = index - start;
            // Matches the widget y that refreshRows sets, 78 + 2 for row 0.
            int y = 80 + (row * rowHeight());
            // Striping follows the visible row, so the stripes stay fixed on screen while entries
            // scroll under them.
            if (row % 2 == 0) {
                guiGraphics.method_25294(left - 4, y - 2, this.field_22789 - 28, y + rowHeight() - 6, 0x24000000);
            }
            guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.quick.changes", entry.label())), left, y, 0xFFFFFFFF, 0x80000000);
            guiGraphics.method_60649(this.field_22793, white(class_2561.method_43470(entry.description())), left, y + 10, 0xFFFFFFFF, 0x80000000);
            if (Mcm.showSettingSources()) {
                guiGraphics.method_60649(this.field_22793, white(class_2561.method_43470(entry.source())), left, y + 20, 0xFFD8D8D8, 0x80000000);
            }
            guiGraphics.method_25294(left, y + rowHeight() - 4, this.field_22789 - 20, y + rowHeight() - 3, SEPARATOR_COLOR);
        }
        // Backdrops are drawn only for editors that refreshRows turned on, and before the super
        // call.
        for (class_342 valueEditor : this.valueEditors) {
            if (valueEditor.field_22764) {
                McmScreenUtil.renderTextFieldBackdrop(guiGraphics, valueEditor);
            }
        }
        renderScrollbar(guiGraphics);
        guiGraphics.method_60649(this.field_22793, white(this.status), 20, this.field_22790 - 20, 0xFFFFFFFF, 0x80000000);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        McmScreenUtil.renderStyledButtons(this, guiGraphics);
        renderChoiceDropdown(guiGraphics, mouseX, mouseY);
    }

    /**
     * Returns to the parent screen; when field_22787 is null nothing happens.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    /**
     * Only wheel movement over the row area is handled. Example: offset 0 and one notch down
     * (negative amount) gives 3, which clampScrollOffset then caps at maxScrollOffset. It returns
     * true even when the offset did not change, so the event never reaches super.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (isListArea(mouseX, mouseY)) {
            int before = this.scrollOffset;
            this.scrollOffset += verticalAmount > 0.0 ? -SCROLL_STEP : verticalAmount < 0.0 ? SCROLL_STEP : 0;
            clampScrollOffset();
            if (this.scrollOffset != before) {
                refreshRows();
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * The dropdown gets first look so a click on an option is not also delivered to a row widget
     * drawn beneath it.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        if (handleChoiceDropdownClick(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        return super.method_25402(event, doubled);
    }

    /**
     * Rebinds the widget pool to entries from scrollOffset on, moves each row to its y, and per
     * entry type shows only the matching controls. It needs the lists that method_25426 built with
     * visibleRows items. Rows past the last entry are hidden.
     */
    private void refreshRows() {
        int start = this.scrollOffset;
        this.previousPageButton.field_22764 = false;
        this.nextPageButton.field_22764 = false;
        this.previousPageButton.field_22763 = false;
        this.nextPageButton.field_22763 = false;

        for (int row = 0; row < this.visibleRows; row++) {
            int index = start + row;
            class_4185 toggle = this.toggleButtons.get(row);
            class_342 editBox = this.valueEditors.get(row);
            class_4185 apply = this.applyButtons.get(row);
            // Recomputed from rowHeight on every call, so a changed row height shows on the next
            // refresh.
            int y = 78 + (row * rowHeight());
            toggle.method_46419(y + 2);
            editBox.method_46419(y + 2);
            apply.method_46419(y + 2);

            if (index >= this.entries.size()) {
                toggle.field_22764 = false;
                editBox.method_1862(false);
                editBox.field_22764 = false;
                apply.field_22764 = false;
                continue;
            }

            McmModService.QuickSettingEntry entry = this.entries.get(index);
            // The tooltip carries the description plus a conflict warning when the entry reports
            // one.
            class_2561 tooltip = McmScreenUtil.quickSettingTooltip(class_2561.method_43470(entry.description()), entry.hasConflictWarning());
            switch (entry.type()) {
                case BOOLEAN -> {
                    toggle.field_22764 = true;
                    toggle.field_22763 = true;
                    // By Boolean.parseBoolean, any value other than a case-insensitive "true"
                    // shows as off.
                    toggle.method_25355(white(Boolean.parseBoolean(entry.value()) ? McmI18n.component("mcm.value.on") : McmI18n.component("mcm.value.off")));
                    toggle.method_47400(class_7919.method_47407(tooltip));
                    editBox.method_1862(false);
                    editBox.field_22764 = false;
                    apply.field_22764 = false;
                }
                case CHOICE -> {
                    toggle.field_22764 = true;
                    toggle.field_22763 = true;
                    // The arrow points up while this entry's dropdown is open.
                    String arrow = this.choiceDropdownEntry == index ? " ^" : " v";
                    toggle.method_25355(white(class_2561.method_43470(entry.displayValue() + arrow)));
                    toggle.method_47400(class_7919.method_47407(tooltip));
                    editBox.method_1862(false);
                    editBox.field_22764 = false;
                    apply.field_22764 = false;
                }
                case NUMBER, STRING -> {
                    toggle.field_22764 = false;
                    editBox.method_1862(true);
                    editBox.field_22764 = true;
                    // Overwrites any typed text, so scrolling, applying or reloading discards
                    // unapplied edits in other rows.
                    editBox.method_1852(entry.value());
                    editBox.method_47400(class_7919.method_47407(tooltip));
                    apply.field_22764 = true;
                    apply.field_22763 = true;
                    apply.method_47400(class_7919.method_47407(tooltip));
                }
                default -> {
                }
            }
        }
    }

    /**
     * Booleans are flipped and written at once; choice entries only open or close the dropdown,
     * and a choice entry with no choices does nothing.
     */
    private void toggleRow(int row) {
        int index = this.scrollOffset + row;
        if (index >= this.entries.size()) {
            return;
        }
        McmModService.QuickSettingEntry entry = this.entries.get(index);
        if (entry.type() != McmModService.QuickSettingType.BOOLEAN && entry.type() != McmModService.QuickSettingType.CHOICE) {
            return;
        }
        try {
            // Read before applyValue, so the decision uses the entry as it was when clicked.
            boolean reloadUi = entry.reloadsUi();
            if (entry.type() == McmModService.QuickSettingType.CHOICE) {
                List<String> choices = entry.choices();
                if (choices.isEmpty()) {
                    return;
                }
                // Clicking the same row again closes the dropdown; clicking another choice row
                // moves it there.
                this.choiceDropdownEntry = this.choiceDropdownEntry == index ? -1 : index;
                refreshRows();
                return;
            }
            // Example: "true" becomes "false"; a value that does not parse counts as false and
            // becomes "true".
            entry.applyValue(Boolean.toString(!Boolean.parseBoolean(entry.value())));
            reloadEntries(McmI18n.component("mcm.quick.applied"));
            if (reloadUi && this.field_22787 != null) {
                // A new screen with the same parent replaces this one, rebuilding all widgets; the
                // new instance starts at scroll offset 0.
                this.field_22787.method_1507(new McmQuickSettingsScreen(this.parent, this.mod));
            }
        } catch (IOException exception) {
            // On failure the entries are not reloaded, and only the exception's simple class name
            // reaches the status line.
            this.status = McmI18n.component("mcm.quick.apply_failed", exception.getClass().getSimpleName());
        }
    }

    /**
     * Writes the row editor's text as typed; nothing here parses or checks NUMBER input before
     * applyValue.
     */
    private void applyRow(int row) {
        int index = this.scrollOffset + row;
        if (index >= this.entries.size()) {
            return;
        }
        try {
            McmModService.QuickSettingEntry entry = this.entries.get(index);
            boolean reloadUi = entry.reloadsUi();
            entry.applyValue(this.valueEditors.get(row).method_1882());
            reloadEntries(McmI18n.component("mcm.quick.applied"));
            if (reloadUi && this.field_22787 != null) {
                this.field_22787.method_1507(new McmQuickSettingsScreen(this.parent, this.mod));
            }
        } catch (IOException exception) {
            this.status = McmI18n.component("mcm.quick.apply_failed", exception.getClass().getSimpleName());
        }
    }

    /**
     * Reloads from McmModService for the current scope, since applying or changing scope may
     * change values, count or order. The offset is clamped for a shorter list, and the dropdown is
     * closed because its stored index may now name another entry.
     */
    private void reloadEntries(class_2561 successMessage) {
        this.entries.clear();
        this.entries.addAll(McmModService.loadQuickSettings(this.mod, Mcm.configScope()));
        clampScrollOffset();
        this.choiceDropdownEntry = -1;
        this.status = successMessage;
        this.scopeButton.method_25355(white(McmI18n.component("mcm.scope.button", McmModService.scopeLabel(Mcm.configScope()))));
        refreshRows();
    }

    /**
     * Draws the open choice entry's options under its toggle button, one 18 px row per choice,
     * marking the current value and the hovered option.
     */
    private void renderChoiceDropdown(class_332 guiGraphics, int mouseX, int mouseY) {
        if (this.choiceDropdownEntry < 0 || this.choiceDropdownEntry >= this.entries.size()) {
            return;
        }
        // Scrolling can move the open entry out of view; then the dropdown is closed rather than
        // drawn against another row.
        int row = this.choiceDropdownEntry - this.scrollOffset;
        if (row < 0 || row >= this.toggleButtons.size()) {
            this.choiceDropdownEntry = -1;
            return;
        }
        class_4185 button = this.toggleButtons.get(row);
        McmModService.QuickSettingEntry entry = this.entries.get(this.choiceDropdownEntry);
        List<String> choices = entry.choices();
        if (!button.field_22764 || choices.isEmpty()) {
            return;
        }

        int x = button.method_46426();
        // The list starts 2 px below the button. Example: a button at y 80 with height 20 puts the
        // first option at 102, and three choices end at 156.
        int y = button.method_46427() + button.method_25364() + 2;
        int width = button.method_25368();
        int optionHeight = 18;
        McmScreenUtil.renderDropdownBackground(guiGraphics, x, y, x + width, y + choices.size() * optionHeight);
        for (int index = 0; index < choices.size(); index++) {
            int optionY = y + (index * optionHeight);
            String choice = choices.get(index);
            boolean selected = choice.equals(entry.value());
            boolean hovered = isWithin(mouseX, mouseY, x, optionY, width, optionHeight);
            // The current value gets the full selected color, a hovered option the same RGB at
            // alpha 170, and the rest a fixed dark color.
            int background = selected ? Mcm.selectedModColor() : hovered ? withAlpha(Mcm.selectedModColor(), 170) : 0xFF050203;
            McmScreenUtil.renderDropdownRowBackground(
                    guiGraphics,
                    x + 1,
                    optionY,
                    x + width - 1,
                    optionY + optionHeight,
                    background,
                    index == 0,
                    index == choices.size() - 1
            );
            guiGraphics.method_60649(
                    this.field_22793,
                    white(class_2561.method_43470(McmScreenUtil.fitText(entry.displayChoice(choice), width - 10))),
                    x + 5,
                    optionY + 5,
                    Mcm.textColor(),
                    0x80000000
            );
        }
    }

    /**
     * Repeats renderChoiceDropdown's geometry, which the two must share, or clicks would miss the
     * drawn options. Returns true only for clicks inside the list. A click on the toggle itself
     * returns false with the dropdown left open so the toggle handler closes it, and any other
     * click closes it and passes on.
     */
    private boolean handleChoiceDropdownClick(double mouseX, double mouseY) {
        if (this.choiceDropdownEntry < 0 || this.choiceDropdownEntry >= this.entries.size()) {
            return false;
        }
        int row = this.choiceDropdownEntry - this.scrollOffset;
        if (row < 0 || row >= this.toggleButtons.size()) {
            this.choiceDropdownEntry = -1;
            return false;
        }

        class_4185 button = this.toggleButtons.get(row);
        McmModService.QuickSettingEntry entry = this.entries.get(this.choiceDropdownEntry);
        List<String> choices = entry.choices();
        int x = button.method_46426();
        int y = button.method_46427() + button.method_25364() + 2;
        int width = button.method_25368();
        int optionHeight = 18;
        int height = choices.size() * optionHeight;
        if (isWithin(mouseX, mouseY, x, y, width, height)) {
            // Example: list top 102 and a click at 121 give (121 - 102) / 18 = 1, the second
            // choice.
            int optionIndex = (int) ((mouseY - y) / optionHeight);
            if (optionIndex >= 0 && optionIndex < choices.size()) {
                applyChoice(entry, choices.get(optionIndex));
            }
            // Consumed even when the index check fails, so nothing beneath the list receives the
            // click.
            return true;
        }
        if (!isWithin(mouseX, mouseY, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())) {
            this.choiceDropdownEntry = -1;
            refreshRows();
        }
        return false;
    }

    /**
     * On success reloadEntries closes the dropdown; on failure it is closed here and the rows
     * refreshed so the arrow shows closed again.
     */
    private void applyChoice(McmModService.QuickSettingEntry entry, String value) {
        try {
            boolean reloadUi = entry.reloadsUi();
            entry.applyValue(value);
            reloadEntries(McmI18n.component("mcm.quick.applied"));
            if (reloadUi && this.field_22787 != null) {
                this.field_22787.method_1507(new McmQuickSettingsScreen(this.parent, this.mod));
            }
        } catch (IOException exception) {
            this.choiceDropdownEntry = -1;
            this.status = McmI18n.component("mcm.quick.apply_failed", exception.getClass().getSimpleName());
            refreshRows();
        }
    }

    private int rowHeight() {
        return Mcm.quickSettingRowHeight();
    }

    /**
     * Leaves 112 px for header and footer. Example: height 400 and row height 30 give 288 / 30 = 9
     * rows; a very short window is still given 3 rows.
     */
    private int visibleRows() {
        int availableHeight = Math.max(rowHeight(), this.field_22790 - 112);
        return Math.max(3, availableHeight / rowHeight());
    }

    /**
     * Bottom edge of the row area, used by the scroll hit test and the scrollbar.
     */
    private int listBottom() {
        return 80 + (this.visibleRows * rowHeight());
    }

    /**
     * Zero when all entries fit. Example: 20 entries and 9 rows give 11.
     */
    private int maxScrollOffset() {
        return Math.max(0, this.entries.size() - this.visibleRows);
    }

    private void clampScrollOffset() {
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, maxScrollOffset()));
    }

    /**
     * The area runs from 76, just above the first row's widgets at 80, down to listBottom, with a
     * 16 px side margin.
     */
    private boolean isListArea(double mouseX, double mouseY) {
        return mouseX >= 16.0 && mouseX < this.field_22789 - 16 && mouseY >= 76.0 && mouseY < listBottom();
    }

    /**
     * Thumb length is the viewport's share of the content height, at least 24 px. Example: row
     * height 30 and 9 rows give viewport 264; 20 entries give content 600, thumb 116 and travel
     * 148; offset 11 of 11 puts the thumb top at 228.
     */
    private void renderScrollbar(class_332 guiGraphics) {
        if (this.entries.size() <= this.visibleRows) {
            return;
        }
        int top = 80;
        int bottom = listBottom() - 6;
        int viewportHeight = Math.max(1, bottom - top);
        int contentHeight = Math.max(1, this.entries.size() * rowHeight());
        // Keeping it at least 1 keeps the divisor nonzero.
        int maxScroll = Math.max(1, maxScrollOffset());
        int thumbHeight = Math.max(24, (viewportHeight * viewportHeight) / contentHeight);
        int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
        int thumbTop = top + Math.min(thumbTravel, (this.scrollOffset * thumbTravel) / maxScroll);
        int x = this.field_22789 - 24;
        McmScreenUtil.renderScrollbar(guiGraphics, x, top, x + SCROLLBAR_WIDTH, bottom, thumbTop, thumbTop + thumbHeight);
    }

    /**
     * Half-open bounds, so touching rows do not both claim their shared edge.
     */
    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Replaces the alpha byte and clamps alpha to 0..255; alpha 170 puts 0xAA in the top byte.
     */
    private int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    private static class_2561 white(class_2561 component) {
        return component.method_27661().method_27692(class_124.field_1068);
    }
}
