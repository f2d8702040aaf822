// Stand-in for Minecraft's key binding (class_304): counts the presses of its key code (GLFW).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Stand-in only: the bindings registered through Fabric's KeyBindingHelper, in order. */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final String translationKey;
    private final int keyCode;
    private int presses;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
    }

    /** True once for each press not consumed yet. */
    public boolean method_1436() {
        if (this.presses == 0) {
            return false;
        }
        this.presses--;
        return true;
    }

    /** Stand-in only: the translation key of the binding's name. */
    public String translationKey() {
        return this.translationKey;
    }

    /** Stand-in only: the GLFW key code. */
    public int keyCode() {
        return this.keyCode;
    }

    /** Stand-in only: counts a press when the code is this binding's key. */
    public void press(int keyCode) {
        if (keyCode == this.keyCode) {
            this.presses++;
        }
    }

    /** Key binding category. */
    public enum class_11900 {
        field_62556
    }
}
