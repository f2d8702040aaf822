// Stand-in for Minecraft's multi-line text editor (class_7529): keeps text up to a max length; typed text is added
// at the end, Enter (257/335) adds a line break, Backspace (259) removes the last character, the wheel scrolls lines.
package net.minecraft;

/**
 * Holds the text with no cursor or selection, unlike the game's editor, so typing and Backspace
 * act only at the end of the text, and a lower limit set through method_44402 cuts text already
 * held.
 */
public class class_7529 extends class_339 {
    private final class_327 textRenderer;
    private final class_2561 placeholder;
    private final int textColor;
    private String text = "";
    private int maxLength = Integer.MAX_VALUE;
    private int firstLine;

    private class_7529(Builder builder, class_327 textRenderer, int width, int height, class_2561 message) {
        super(builder.x, builder.y, width, height, message);
        this.textRenderer = textRenderer;
        this.placeholder = builder.placeholder;
        this.textColor = builder.textColor;
    }

    public static Builder method_71507() {
        return new Builder();
    }

    public void method_44402(int maxLength) {
        this.maxLength = maxLength;
        method_44400(this.text);
    }

    public void method_44400(String text) {
        this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
    }

    public String method_44405() {
        return this.text;
    }

    @Override
    public boolean charTyped(String typed) {
        method_44400(this.text + typed);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (keyCode == 257 || keyCode == 335) {
            return charTyped("\n");
        }
        if (keyCode == 259 && !this.text.isEmpty()) {
            method_44400(this.text.substring(0, this.text.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int lines = this.text.split("\n", -1).length;
        this.firstLine = Math.max(0, Math.min(lines - 1, this.firstLine - (int) Math.signum(verticalAmount) * 3));
        return true;
    }

    @Override
    protected void draw(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xC0000000);
        if (this.text.isEmpty()) {
            if (this.placeholder != null) {
                context.method_27535(this.textRenderer, this.placeholder, x + 4, y + 4, 0xFF808080);
            }
            return;
        }
        String[] lines = this.text.split("\n", -1);
        int shown = Math.max(0, (method_25364() - 8) / class_327.LINE_HEIGHT);
        for (int line = this.firstLine; line < lines.length && line < this.firstLine + shown; line++) {
            // Each line is cut at a fixed 6 px per character, where the game's editor measures the
            // text and wraps long lines to the box width.
            int fits = Math.max(0, (method_25368() - 8) / 6);
            String part = lines[line].length() > fits ? lines[line].substring(0, fits) : lines[line];
            context.method_27535(this.textRenderer, class_2561.method_43470(part), x + 4, y + 4 + (line - this.firstLine) * class_327.LINE_HEIGHT,
                this.textColor);
        }
    }

    /** Builder of the editor; the flags whose meaning the stand-in does not need are taken and ignored. */
    public static final class Builder {
        private int x;
        private int y;
        private class_2561 placeholder;
        private int textColor = 0xFFE0E0E0;

        public Builder method_71508(int x) {
            this.x = x;
            return this;
        }

        public Builder method_71512(int y) {
            this.y = y;
            return this;
        }

        public Builder method_71510(class_2561 placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder method_71514(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Cursor colour. */
        public Builder method_71516(int color) {
            return this;
        }

        public Builder method_71511(boolean flag) {
            return this;
        }

        public Builder method_71513(boolean flag) {
            return this;
        }

        public Builder method_71515(boolean flag) {
            return this;
        }

        public class_7529 method_71509(class_327 textRenderer, int width, int height, class_2561 message) {
            return new class_7529(this, textRenderer, width, height, message);
        }
    }
}
