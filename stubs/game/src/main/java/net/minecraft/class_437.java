// Stand-in for Minecraft's screen (class_437): keeps its widgets in order, draws them, hands a click to the first
// visible and active widget under the pointer (which then has the focus), a scroll to the first visible widget under
// the pointer, and keys and typed text to the focused widget; Escape (256) closes the screen.
package net.minecraft;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    private final class_2561 title;
    private final List<class_339> widgets = new ArrayList<>();
    private class_364 focused;
    /** The client. */
    protected class_310 field_22787;
    /** GUI width. */
    public int field_22789;
    /** GUI height. */
    public int field_22790;
    /** Text renderer. */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Stand-in only: what the client does to show the screen: clear it, size it, run method_25426. */
    public final void init(class_310 client, int width, int height) {
        this.widgets.clear();
        this.focused = null;
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client.field_1772;
        method_25426();
    }

    /** Adds the widgets. */
    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : List.copyOf(this.widgets)) {
            widget.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** Draws the screen's background. */
    public void method_52752(class_332 context) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 widget : List.copyOf(this.widgets)) {
            if (widget.field_22764 && widget.field_22763 && widget.contains(click.comp_4798(), click.comp_4799())
                    && widget.method_25402(click, doubled)) {
                setFocused(widget);
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_339 widget : List.copyOf(this.widgets)) {
            if (widget.field_22764 && widget.contains(mouseX, mouseY)
                    && widget.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    /** Closes the screen. */
    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    /** Called when the client stops showing the screen. */
    public void method_25432() {
    }

    /** Adds a widget and returns it. */
    protected <T extends class_339> T method_37063(T widget) {
        this.widgets.add(widget);
        return widget;
    }

    public List<? extends class_364> method_25396() {
        return this.widgets;
    }

    /** Gives the focus to an element. */
    protected void method_48265(class_364 element) {
        setFocused(element);
    }

    /** Opens a link: the stand-in client records it. */
    public static void method_71843(class_310 client, class_437 screen, URI uri) {
        client.openLink(uri);
    }

    /** Stand-in only. */
    public class_2561 title() {
        return this.title;
    }

    /** Stand-in only: the widgets, live (what is added is drawn and clickable). */
    public List<class_339> widgets() {
        return this.widgets;
    }

    /** Stand-in only. */
    public class_364 focused() {
        return this.focused;
    }

    /** Stand-in only. */
    public void setFocused(class_364 element) {
        if (this.focused != element) {
            if (this.focused != null) {
                this.focused.method_25365(false);
            }
            this.focused = element;
            if (element != null) {
                element.method_25365(true);
            }
        }
    }

    /** Stand-in only: a key press; Escape closes the screen, other keys go to the focused element. */
    public boolean keyPressed(int keyCode) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return takesInput() && this.focused.keyPressed(keyCode);
    }

    /** Stand-in only: typed text for the focused element. */
    public boolean charTyped(String text) {
        return takesInput() && this.focused.charTyped(text);
    }

    private boolean takesInput() {
        return this.focused != null && (!(this.focused instanceof class_339 widget) || widget.field_22764 && widget.field_22763);
    }
}
