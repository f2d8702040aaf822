/*
 * Lists each category of one McmRegistry.ModDefinition as a stacked styled button. Each button
 * passes a new McmOptionScreen for that category, with this object as its parent, to
 * field_22787.method_1507. A gui.back button at the bottom calls method_25419, which hands back
 * the parent given to the constructor. method_25394 draws the overlay background and the mod
 * title, then runs the superclass pass, then McmScreenUtil.renderStyledButtons.
 */
package org.nordatec.mcm.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.api.McmRegistry;

@Environment(EnvType.CLIENT)
public class McmCategoryScreen extends class_437 {
    private final class_437 parent;
    private final McmRegistry.ModDefinition mod;

    public McmCategoryScreen(class_437 parent, McmRegistry.ModDefinition mod) {
        super(mod.title());
        this.parent = parent;
        this.mod = mod;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        // startY is a quarter of field_22790 less 10, but never below 50; field_22790 480 gives
        // 110, while 200 gives 40, which is raised to 50.
        int startY = Math.max(50, this.field_22790 / 4 - 10);
        for (int index = 0; index < this.mod.categories().size(); index++) {
            McmRegistry.CategoryDefinition category = this.mod.categories().get(index);
            // Rows are 26 apart: a 20-high button plus a 6-pixel gap. With startY 110, the third
            // category sits at 162.
            int y = startY + index * 26;
            this.method_37063(McmScreenUtil.styledButton(
                centerX - 110,
                y,
                220,
                20,
                McmI18n.resolve(category.title()),
                button -> this.field_22787.method_1507(new McmOptionScreen(this, category))
            ));
        }

        this.method_37063(McmScreenUtil.styledButton(
            centerX - 110,
            this.field_22790 - 32,
            220,
            20,
            class_2561.method_43471("gui.back"),
            button -> this.method_25419()
        ));
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        McmScreenUtil.renderOverlayBackground(this, guiGraphics);
        guiGraphics.method_27534(this.field_22793, McmI18n.resolve(this.mod.title()), this.field_22789 / 2, 18, 0xFFFFFFFF);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        McmScreenUtil.renderStyledButtons(this, guiGraphics);
    }

    @Override
    public void method_25419() {
        // field_22787 is checked first, so nothing is called when it is null.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
