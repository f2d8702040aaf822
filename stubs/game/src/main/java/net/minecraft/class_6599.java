// Stand-in for Minecraft's key binds screen (class_6599): names each registered key binding with its key code;
// Done (and Escape) return to the parent screen.
package net.minecraft;

public class class_6599 extends class_437 {
    private final class_437 parent;

    public class_6599(class_437 parent, Object options) {
        super(class_2561.method_43471("controls.keybinds.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.of("gui.done", this.field_22789 / 2 - 100, this.field_22790 - 27, 200, button -> method_25419()));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_52752(context);
        context.method_27534(this.field_22793, title(), this.field_22789 / 2, 8, 0xFFFFFFFF);
        int y = 30;
        for (class_304 binding : class_304.REGISTERED) {
            context.method_27535(this.field_22793, class_2561.method_43470(binding.translationKey() + ": " + binding.keyCode()), 40, y, 0xFFFFFFFF);
            y += 12;
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }
}
