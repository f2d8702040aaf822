// Stand-in for Minecraft's mouse click event (class_11909): the pointer position in GUI coordinates.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799) {
}
