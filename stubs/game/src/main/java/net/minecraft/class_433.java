// Stand-in for Minecraft's pause screen (class_433): Back to Game closes it, Options (keyed menu.options, does
// nothing here) and Save and Quit to Title opens the title screen.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43471("menu.game"));
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int y = this.field_22790 / 4 + 8;
        method_37063(class_4185.of("menu.returnToGame", centerX - 102, y, 204, button -> this.field_22787.method_1507(null)));
        method_37063(class_4185.of("menu.options", centerX - 102, y + 24, 98, button -> {
        }));
        method_37063(class_4185.of("menu.returnToMenu", centerX - 102, y + 48, 204, button -> this.field_22787.method_1507(new class_442())));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_52752(context);
        context.method_27534(this.field_22793, title(), this.field_22789 / 2, 40, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
