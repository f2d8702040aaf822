/*
 * Edits the options of one McmRegistry.CategoryDefinition through a staging map. method_25426
 * seeds stagedValues from McmConfigStore.INSTANCE for options not yet staged, builds controls for
 * each option by its type, and records a Row for drawing. The toggle, choice and plus/minus
 * callbacks change only stagedValues. String text stays in class_342 boxes until saveAndClose
 * copies it into the map as sanitized text, writes every option to the store and calls save.
 * Cancel returns to the parent without writing anything.
 */
package org.nordatec.mcm.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.api.McmRegistry;
import org.nordatec.mcm.config.McmConfigStore;

@Environment(EnvType.CLIENT)
public class McmOptionScreen extends class_437 {
    private final class_437 parent;
    private final McmRegistry.CategoryDefinition category;
    /**
     * Keyed by option definition and kept across calls to method_25426, so staged edits outlive a
     * rebuild of the widgets. LinkedHashMap keeps the options in insertion order.
     */
    private final Map<McmRegistry.OptionDefinition<?>, Object> stagedValues = new LinkedHashMap<>();
    /**
     * Holds the edit box for each StringOption; it is rebuilt on each method_25426 call and read
     * only by saveAndClose.
     */
    private final Map<McmRegistry.StringOption, class_342> textBoxes = new LinkedHashMap<>();
    /**
     * One Row per option in the category, holding the y where method_25394 draws that option's
     * panel and text.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Drawn above the bottom buttons when non-null; saveAndClose clears it.
     */
    private class_2561 statusMessage;

    public McmOptionScreen(class_437 parent, McmRegistry.CategoryDefinition category) {
        super(category.title());
        this.parent = parent;
        this.category = category;
    }

    @Override
    protected void method_25426() {
        // Clearing these avoids duplicate rows and boxes when method_25426 runs again, while
        // stagedValues is left as it is.
        this.rows.clear();
        this.textBoxes.clear();

        // Labels start 170 left of centre, and controls start 210 further right with width
        // Mcm.optionColumnWidth(); field_22789 400 gives left 30 and right 240.
        int left = this.field_22789 / 2 - 170;
        int right = left + 210;
        int widgetWidth = Mcm.optionColumnWidth();
        int y = 66;

        for (McmRegistry.OptionDefinition<?> option : this.category.options()) {
            // putIfAbsent reads from the store only for options that are not staged yet, so values
            // changed but not saved are not reset.
            this.stagedValues.putIfAbsent(option, McmConfigStore.INSTANCE.get(option));
            this.rows.add(new Row(option, y));

            if (option instanceof McmRegistry.BooleanOption booleanOption) {
                // The cast and unboxing need the staged value for a BooleanOption to be a non-null
                // Boolean.
                boolean current = (Boolean) this.stagedValues.get(booleanOption);
                class_4185 toggle = this.method_37063(McmScreenUtil.styledButton(
                    right,
                    y - 4,
                    widgetWidth,
                    20,
                    this.booleanLabel(current),
                    button -> {
                        // Boolean.TRUE.equals treats null, or anything not true, as false, so the
                        // press stages true in that case.
                        boolean next = !Boolean.TRUE.equals(this.stagedValues.get(booleanOption));
                        this.stagedValues.put(booleanOption, next);
                        button.method_25355(this.booleanLabel(next));
                    }
                ));
                toggle.method_47400(class_7919.method_47407(this.optionTooltip(option)));
                y += this.rowHeight();
            } else if (option instanceof McmRegistry.ChoiceOption choiceOption) {
                class_4185 choiceButton = this.method_37063(McmScreenUtil.styledButton(
                    right,
                    y - 4,
                    widgetWidth,
                    20,
                    this.choiceLabel(choiceOption),
                    button -> {
                        List<String> choices = choiceOption.choices();
                        // With an empty choice list, a press leaves the staged value and the label
                        // unchanged.
                        if (choices.isEmpty()) {
                            return;
                        }

                        String currentValue = (String) this.stagedValues.get(choiceOption);
                        // indexOf returns -1 for a value not in the list, and Math.max turns it
                        // into 0. With choices [a, b, c] and a staged x, the index becomes 0 and
                        // the next value is b.
                        int currentIndex = Math.max(0, choices.indexOf(currentValue));
                        // The modulo wraps at the end of the list: index 2 of 3 gives (2+1)%3 = 0,
                        // and a single choice always maps back to itself.
                        String next = choices.get((currentIndex + 1) % choices.size());
                        this.stagedValues.put(choiceOption, next);
                        button.method_25355(this.choiceLabel(choiceOption));
                    }
                ));
                choiceButton.method_47400(class_7919.method_47407(this.optionTooltip(option)));
                y += this.rowHeight();
            } else if (option instanceof McmRegistry.IntegerOption integerOption) {
                // The minus button subtracts step() and passes the result through clamp. No label
                // changes, because method_25394 redraws the number from stagedValues on each
                // frame.
                class_4185 minus = this.method_37063(McmScreenUtil.styledButton(
                    right,
                    y - 4,
                    20,
                    20,
                    class_2561.method_43470("-"),
                    button -> {
                        int currentValue = (Integer) this.stagedValues.get(integerOption);
                        this.stagedValues.put(integerOption, integerOption.clamp(currentValue - integerOption.step()));
                    }
                ));
                minus.method_47400(class_7919.method_47407(this.optionTooltip(option)));

                // The plus button sits at the right end of the column and leaves the middle for
                // the drawn value; widgetWidth 100 places it at right + 80.
                class_4185 plus = this.method_37063(McmScreenUtil.styledButton(
                    right + widgetWidth - 20,
                    y - 4,
                    20,
                    20,
                    class_2561.method_43470("+"),
                    button -> {
                        int currentValue = (Integer) this.stagedValues.get(integerOption);
                        this.stagedValues.put(integerOption, integerOption.clamp(currentValue + integerOption.step()));
                    }
                ));
                plus.method_47400(class_7919.method_47407(this.optionTooltip(option)));
                y += this.rowHeight();
            } else if (option instanceof McmRegistry.StringOption stringOption) {
                // The box starts with the staged string and takes maxLength() through method_1880.
                class_342 editBox = new class_342(this.field_22793, right, y - 4, widgetWidth, 20, stringOption.title());
                editBox.method_1880(stringOption.maxLength());
                editBox.method_1868(0xFFFFFFFF);
                editBox.method_1860(0xFFFFFFFF);
                editBox.method_1852((String) this.stagedValues.get(stringOption));
                editBox.method_47400(class_7919.method_47407(this.optionTooltip(option)));
                // Edits in the box reach stagedValues only when saveAndClose reads it through this
                // map.
                this.textBoxes.put(stringOption, editBox);
                this.method_37063(editBox);
                y += this.rowHeight();
            }
        }

        // Cancel sits at centre - 126 and Save at centre + 6, both 120 wide, with a 12-pixel gap
        // between them.
        this.method_37063(McmScreenUtil.styledButton(
            this.field_22789 / 2 - 126,
            this.field_22790 - 32,
            120,
            20,
            white(class_2561.method_43471("gui.cancel")),
            button -> this.method_25419()
        ));

        this.method_37063(McmScreenUtil.styledButton(
            this.field_22789 / 2 + 6,
            this.field_22790 - 32,
            120,
            20,
            white(McmI18n.component("mcm.action.save")),
            button -> this.saveAndClose()
        ));
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        McmScreenUtil.renderOverlayBackground(this, guiGraphics);

        guiGraphics.method_27534(this.field_22793, white(McmI18n.resolve(this.category.mod().title())), this.field_22789 / 2, 16, 0xFFFFFFFF);
        guiGraphics.method_27534(this.field_22793, white(McmI18n.resolve(this.category.title())), this.field_22789 / 2, 30, 0xFFFFFFFF);

        int left = this.field_22789 / 2 - 170;
        int right = left + 210;
        int widgetWidth = Mcm.optionColumnWidth();

        for (Row row : this.rows) {
            // The panel spans from 8 above row.y to rowHeight - 6 below it; with descriptions
            // shown, row.y 66 gives 58 to 102.
            int panelTop = row.y - 8;
            int panelBottom = row.y + this.rowHeight() - 6;
            guiGraphics.method_25294(left - 8, panelTop, right + widgetWidth + 8, panelBottom, 0x66101824);
            // A 2-pixel strip at the panel's left edge.
            guiGraphics.method_25294(left - 8, panelTop, left - 6, panelBottom, 0xAA8B2D2D);

            guiGraphics.method_60649(this.field_22793, white(McmI18n.resolve(row.option.title())), left, row.y, 0xFFFFFFFF, 0x80000000);
            if (Mcm.showDescriptions()) {
                guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.option.info_prefix")), left, row.y + 12, 0xFFF4BF75, 0x80000000);
                // The description starts 32 pixels right of left, after the info prefix drawn on
                // the same line.
                guiGraphics.method_60649(this.field_22793, white(McmI18n.resolve(row.option.description())), left + 32, row.y + 12, 0xFFFFFFFF, 0x80000000);
            }

            if (row.option instanceof McmRegistry.IntegerOption integerOption) {
                // The integer is centred in the control column between the minus and plus buttons:
                // x = right + widgetWidth/2 - textWidth/2.
                String value = Integer.toString((Integer) this.stagedValues.get(integerOption));
                int valueWidth = this.field_22793.method_1727(value);
                int valueX = right + widgetWidth / 2 - valueWidth / 2;
                guiGraphics.method_60649(this.field_22793, class_2561.method_43470(value).method_27692(class_124.field_1068), valueX, row.y + 2, 0xFFFFFFFF, 0x80000000);
            }
        }

        if (this.statusMessage != null) {
            guiGraphics.method_27534(this.field_22793, white(this.statusMessage), this.field_22789 / 2, this.field_22790 - 46, 0xFFFFFFFF);
        }

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        McmScreenUtil.renderStyledButtons(this, guiGraphics);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    /**
     * Box text is copied first, so string options are stored from what is typed, not from the
     * value staged at build time.
     */
    private void saveAndClose() {
        for (Map.Entry<McmRegistry.StringOption, class_342> entry : this.textBoxes.entrySet()) {
            this.stagedValues.put(entry.getKey(), entry.getKey().sanitize(entry.getValue().method_1882()));
        }

        // Every option in the category is written, including any that were not changed.
        for (McmRegistry.OptionDefinition<?> option : this.category.options()) {
            this.saveOption(option);
        }

        // The store saves once, after all the set calls.
        McmConfigStore.INSTANCE.save();
        this.statusMessage = null;
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void saveOption(McmRegistry.OptionDefinition<T> option) {
        // The unchecked cast relies on each staged value having the option's type T.
        McmConfigStore.INSTANCE.set(option, (T) this.stagedValues.get(option));
    }

    private int rowHeight() {
        // 42 leaves room for the title and a description line at +12, and 28 is used otherwise.
        // Layout and drawing both call this, so rows line up as long as Mcm.showDescriptions()
        // gives the same answer to both.
        return Mcm.showDescriptions() ? 42 : 28;
    }

    private class_2561 booleanLabel(boolean value) {
        return white(value ? McmI18n.component("mcm.value.on") : McmI18n.component("mcm.value.off"));
    }

    private class_2561 choiceLabel(McmRegistry.ChoiceOption option) {
        String current = (String) this.stagedValues.get(option);
        // The identity check picks out Mcm.LANGUAGE, whose label comes from McmI18n.languageLabel
        // instead of the raw staged string.
        if (option == Mcm.LANGUAGE) {
            return white(class_2561.method_43470(McmI18n.languageLabel(current)));
        }

        return white(class_2561.method_43470(current));
    }

    /**
     * The flag passed to quickSettingTooltip is true only for Mcm.TRANSPARENT_BACKGROUND.
     */
    private class_2561 optionTooltip(McmRegistry.OptionDefinition<?> option) {
        return McmScreenUtil.quickSettingTooltip(
            McmI18n.resolve(option.description()),
            option == Mcm.TRANSPARENT_BACKGROUND
        );
    }

    private static class_2561 white(class_2561 text) {
        // The style is applied to the result of method_27661, not to text itself.
        return text.method_27661().method_27692(class_124.field_1068);
    }

    @Environment(EnvType.CLIENT)
    private record Row(McmRegistry.OptionDefinition<?> option, int y) {
    }
}
