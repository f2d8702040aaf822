// Stand-in for Minecraft's widget (class_339): position, size, message, tooltip, active and visible flags,
// hover and focus. A click inside an active, visible widget reaches onClick.
package net.minecraft;

public abstract class class_339 implements class_364 {
    /** Active: takes clicks. */
    public boolean field_22763 = true;
    /** Visible: drawn and takes clicks. */
    public boolean field_22764 = true;
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean hovered;
    private boolean focused;
    protected float alpha = 1.0F;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return this.x;
    }

    public int method_46427() {
        return this.y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_25368() {
        return this.width;
    }

    public int method_25364() {
        return this.height;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_53533(int height) {
        this.height = height;
    }

    public class_2561 method_25369() {
        return this.message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /** Whether the pointer was over the widget in the last render pass. */
    public boolean method_25367() {
        return this.hovered;
    }

    public void method_25350(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** Stand-in only. */
    public boolean focused() {
        return this.focused;
    }

    /** Stand-in only. */
    public class_7919 tooltip() {
        return this.tooltip;
    }

    /** Stand-in only: whether the point lies inside the widget's bounds. */
    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (this.field_22764) {
            this.hovered = contains(mouseX, mouseY);
            draw(context, mouseX, mouseY, delta);
        }
    }

    /** Stand-in only: draws a visible widget. */
    protected abstract void draw(class_332 context, int mouseX, int mouseY, float delta);

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!this.field_22763 || !this.field_22764 || !contains(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        onClick(click.comp_4798(), click.comp_4799());
        return true;
    }

    /** Stand-in only: an accepted click. */
    protected void onClick(double mouseX, double mouseY) {
    }
}
