/*
 * Shows the details of one McmModService.DiscoveredMod and offers two actions. One button leads to
 * McmQuickSettingsScreen and the other to McmTextEditorScreen; each is given this object as its
 * parent and the mod. Both buttons get their field_22763 value from the mod's state under
 * Mcm.configScope() once, when method_25426 runs, not on each frame. method_25394 draws the name,
 * the id, a wrapped description and three counts at fixed heights around the buttons. The back
 * button and method_25419 return to the parent.
 */
package org.nordatec.mcm.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;

@Environment(EnvType.CLIENT)
public class McmModScreen extends class_437 {
    private final class_437 parent;
    private final McmModService.DiscoveredMod mod;

    public McmModScreen(class_437 parent, McmModService.DiscoveredMod mod) {
        super(class_2561.method_43470(mod.displayName()));
        this.parent = parent;
        this.mod = mod;
    }

    @Override
    protected void method_25426() {
        // left sits 150 left of centre, so the 300-wide buttons and the text block are centred;
        // field_22789 400 gives 50.
        int left = this.field_22789 / 2 - 150;
        int y = 70;
        // The widget returned by method_37063 is used at once so its field_22763 can be set; it is
        // true only when hasQuickSettings holds for the current Mcm.configScope().
        this.method_37063(McmScreenUtil.styledButton(
            left,
            y,
            300,
            20,
            McmI18n.component("mcm.action.quick_settings"),
            button -> this.field_22787.method_1507(new McmQuickSettingsScreen(this, this.mod))
        )).field_22763 = this.mod.hasQuickSettings(Mcm.configScope());
        y += 26;
        // Both Mcm.advancedEditorEnabled() and hasConfigFiles for the current scope must be true;
        // if either is false, field_22763 is false.
        this.method_37063(McmScreenUtil.styledButton(
            left,
            y,
            300,
            20,
            McmI18n.component("mcm.action.text_editor"),
            button -> this.field_22787.method_1507(new McmTextEditorScreen(this, this.mod))
        )).field_22763 = Mcm.advancedEditorEnabled() && this.mod.hasConfigFiles(Mcm.configScope());
        y += 26;

        this.method_37063(McmScreenUtil.styledButton(
            left,
            this.field_22790 - 32,
            300,
            20,
            class_2561.method_43471("gui.back"),
            button -> this.method_25419()
        ));
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        McmScreenUtil.renderOverlayBackground(this, guiGraphics);
        int left = this.field_22789 / 2 - 150;

        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("\u00a74" + this.mod.displayName()), this.field_22789 / 2, 18, 0xFFFFFFFF);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("\u00a78ID\u00a7f: " + this.mod.modId()), this.field_22789 / 2, 32, 0xFFFFFFFF);
        // The description wraps at width 300, which matches the button column, and starts at y 44.
        guiGraphics.method_65179(this.field_22793, class_2561.method_43470(this.mod.description()), left, 44, 300, 0xFFFFFFFF);
        // The three counts are 12 apart at y 122, 134 and 146, below the second button, which
        // spans y 96 to 116. The config count is recomputed on each frame from
        // configFiles(Mcm.configScope()).size().
        guiGraphics.method_27535(this.field_22793, McmI18n.component("mcm.mod.registry_count", this.mod.registryOptionCount()), left, 122, 0xFFA0A0A0);
        guiGraphics.method_27535(this.field_22793, McmI18n.component("mcm.mod.config_count", this.mod.configFiles(Mcm.configScope()).size()), left, 134, 0xFFA0A0A0);
        guiGraphics.method_27535(this.field_22793, McmI18n.component("mcm.mod.quick_count", this.mod.jsonQuickEditCount()), left, 146, 0xFFA0A0A0);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        McmScreenUtil.renderStyledButtons(this, guiGraphics);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
