// Stand-in for Minecraft's render pipelines (class_10799): markers passed to texture drawing, which ignores them.
package net.minecraft;

public final class class_10799 {
    public static final class_10799 field_56883 = new class_10799();
    public static final class_10799 field_59968 = new class_10799();

    private class_10799() {
    }
}
