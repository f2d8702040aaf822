// Stand-in for Minecraft's text renderer (class_327): every character is 6 px wide, a line 9 px high;
// "§x" formatting codes take no room.
package net.minecraft;

public final class class_327 {
    public static final int LINE_HEIGHT = 9;

    public int method_1727(String text) {
        return plain(text).length() * 6;
    }

    /** Stand-in only: the text without "§x" formatting codes. */
    public static String plain(String text) {
        return text.replaceAll("§.", "");
    }
}
