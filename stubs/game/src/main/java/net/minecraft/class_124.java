// Stand-in for Minecraft's text formatting (class_124): only white is used.
package net.minecraft;

public enum class_124 {
    field_1068
}
