// Stand-in for Minecraft's GUI element (class_364): takes clicks, scrolling, focus, keys and typed text.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** Sets whether this element has the keyboard focus. */
    default void method_25365(boolean focused) {
    }

    /** Stand-in only: a key press (GLFW code) while focused. */
    default boolean keyPressed(int keyCode) {
        return false;
    }

    /** Stand-in only: typed text while focused. */
    default boolean charTyped(String text) {
        return false;
    }
}
