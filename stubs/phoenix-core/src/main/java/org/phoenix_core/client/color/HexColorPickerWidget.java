// Stand-in for Phoenix Core's colour picker widget, 92 px high: shows the colour and its hex value. A click gives it
// the focus and starts a new entry; typed hex digits (with or without '#') build the entry, Backspace (259) removes
// one, and each complete "#RRGGBB" becomes the colour and is handed to the consumer.
package org.phoenix_core.client.color;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;

public class HexColorPickerWidget extends class_339 {
    private final class_327 textRenderer;
    private final Consumer<HexColor> onPick;
    private HexColor color;
    private String entry;

    public HexColorPickerWidget(class_327 textRenderer, int x, int y, int width, HexColor color, Consumer<HexColor> onPick) {
        super(x, y, width, 92, class_2561.method_43473());
        this.textRenderer = textRenderer;
        this.onPick = onPick;
        setColor(color);
    }

    /** Shows a colour without handing it to the consumer. */
    public void setColor(HexColor color) {
        this.color = color;
        this.entry = color.hex();
        method_25355(class_2561.method_43470(color.hex()));
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        this.entry = "#";
    }

    @Override
    public boolean charTyped(String text) {
        for (char character : text.toCharArray()) {
            if (Character.digit(character, 16) >= 0 && this.entry.length() < 7) {
                this.entry += Character.toUpperCase(character);
            }
        }
        if (this.entry.length() == 7) {
            this.color = HexColor.parse(this.entry);
            method_25355(class_2561.method_43470(this.entry));
            this.onPick.accept(this.color);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (keyCode == 259 && this.entry.length() > 1) {
            this.entry = this.entry.substring(0, this.entry.length() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected void draw(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), focused() ? 0xFFFFFFFF : 0xFF808080);
        context.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, 0xFF101010);
        context.method_25294(x + 8, y + 8, x + 72, y + method_25364() - 8, 0xFF000000 | this.color.rgb());
        context.method_27535(this.textRenderer, class_2561.method_43470(this.entry + (focused() ? "_" : "")), x + 84, y + 40, 0xFFFFFFFF);
    }
}
