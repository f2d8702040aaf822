// Stand-in for Minecraft's image (class_1011): a decoded PNG or GIF.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Decodes streams with ImageIO; an unreadable stream becomes an IOException.
 */
public final class class_1011 {
    private final BufferedImage image;

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        return new class_1011(image);
    }

    /** Stand-in only. */
    public BufferedImage image() {
        return this.image;
    }
}
