// Stand-in for Minecraft's title screen (class_442): Singleplayer (enters the game: no screen), Multiplayer (inactive),
// a centred 200 px Options button keyed menu.options (does nothing here), and 20 x 20 Language and Accessibility
// buttons beside it.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int y = this.field_22790 / 4 + 48;
        method_37063(class_4185.of("menu.singleplayer", centerX - 100, y, 200, button -> this.field_22787.method_1507(null)));
        method_37063(class_4185.of("menu.multiplayer", centerX - 100, y + 24, 200, button -> {
        })).field_22763 = false;
        method_37063(class_4185.of("menu.options", centerX - 100, y + 48, 200, button -> {
        }));
        method_37063(class_4185.of("options.language", centerX - 124, y + 48, 20, button -> {
        }));
        method_37063(class_4185.of("options.accessibility", centerX + 104, y + 48, 20, button -> {
        }));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_52752(context);
        context.method_27534(this.field_22793, title(), this.field_22789 / 2, 30, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
