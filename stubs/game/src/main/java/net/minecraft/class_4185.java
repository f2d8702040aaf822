// Stand-in for Minecraft's button (class_4185): built with a message and a press action; a click presses it.
package net.minecraft;

/**
 * Unlike the game, the button is drawn as flat filled rectangles rather than button sprites, and a
 * click runs the press action without the click sound the game plays.
 */
public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, class_4241 onPress) {
        return new Builder(message, onPress);
    }

    /** Stand-in only: a translatable button for the stand-in screens. */
    static class_4185 of(String key, int x, int y, int width, class_4241 onPress) {
        return method_46430(class_2561.method_43471(key), onPress).method_46434(x, y, width, 20).method_46431();
    }

    /** Stand-in only: runs the press action. */
    public void press() {
        this.onPress.onPress(this);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        press();
    }

    @Override
    protected void draw(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), method_25367() ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, this.field_22763 ? 0xFF6F6F6F : 0xFF303030);
        // A label wider than the button shows only the characters that fit.
        String label = class_327.plain(method_25369().getString());
        // The game scrolls a label too wide for its button back and forth, where this stub cuts it
        // off.
        label = label.substring(0, Math.min(label.length(), Math.max(0, (method_25368() - 4) / 6)));
        context.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(label), x + method_25368() / 2, y + (method_25364() - 8) / 2,
            this.field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Position and size. */
        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}
