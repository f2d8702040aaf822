// Stand-in for Minecraft's texture made from an image (class_1043).
package net.minecraft;

import java.util.function.Supplier;

public final class class_1043 {
    private final Supplier<String> name;
    private final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name;
        this.image = image;
    }

    /** Stand-in only. */
    public String name() {
        return this.name.get();
    }

    /** Stand-in only. */
    public class_1011 image() {
        return this.image;
    }
}
