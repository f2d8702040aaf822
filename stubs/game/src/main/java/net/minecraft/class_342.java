// Stand-in for Minecraft's text field (class_342): text, max length, placeholder, change listener and visibility.
// Typed text is added at the end; Backspace (259) removes the last character.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private boolean drawsBackground = true;
    private int editableColor = 0xFFE0E0E0;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(this.text);
    }

    /** Text colour. */
    public void method_1868(int color) {
        this.editableColor = color;
    }

    /** Text colour when not editable; the stand-in's fields are always editable. */
    public void method_1860(int color) {
    }

    public void method_1852(String text) {
        String next = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        if (!next.equals(this.text)) {
            this.text = next;
            if (this.changedListener != null) {
                this.changedListener.accept(next);
            }
        }
    }

    public String method_1882() {
        return this.text;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    /** A style flag; the stand-in draws fields the same either way. */
    public void method_71503(boolean flag) {
    }

    public void method_1862(boolean visible) {
        this.field_22764 = visible;
    }

    public boolean method_1885() {
        return this.field_22764;
    }

    @Override
    public boolean charTyped(String typed) {
        method_1852(this.text + typed);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (keyCode == 259 && !this.text.isEmpty()) {
            method_1852(this.text.substring(0, this.text.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    protected void draw(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        if (this.drawsBackground) {
            context.method_25294(x - 1, y - 1, x + method_25368() + 1, y + method_25364() + 1, focused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
        }
        int textY = y + (method_25364() - 8) / 2;
        if (this.text.isEmpty() && !focused() && this.placeholder != null) {
            context.method_27535(this.textRenderer, this.placeholder, x + 4, textY, 0xFF808080);
            return;
        }
        // Only the end of a long text fits, as when the game scrolls the field to its cursor.
        String shown = this.text + (focused() ? "_" : "");
        int fits = Math.max(0, (method_25368() - 8) / 6);
        shown = shown.length() > fits ? shown.substring(shown.length() - fits) : shown;
        context.method_27535(this.textRenderer, class_2561.method_43470(shown), x + 4, textY, this.editableColor);
    }
}
