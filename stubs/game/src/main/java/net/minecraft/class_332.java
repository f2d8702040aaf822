// Stand-in for Minecraft's draw context (class_332): records every text drawn (without "§x" codes, at its transformed
// position) and every texture; made with paint=true it also paints fills, texts (Java2D, 6 px per character) and textures
// into an image. As in the game, a text whose colour has no alpha (0x00RRGGBB) is fully transparent and not drawn.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private static final Map<class_2960, Optional<BufferedImage>> RESOURCES = new ConcurrentHashMap<>();
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);

    /** Stand-in only: one drawn text. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    /** Stand-in only: one drawn texture. */
    public record DrawnTexture(class_2960 id, int x, int y, int width, int height) {
    }

    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnTexture> textures = new ArrayList<>();
    private final BufferedImage image;
    private final Graphics2D graphics;
    private Rectangle clip;

    /** Stand-in only: a context for a GUI of this size; paint=true also paints into image(). */
    public class_332(int width, int height, boolean paint) {
        this.image = paint ? new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) : null;
        this.graphics = paint ? this.image.createGraphics() : null;
        if (paint) {
            this.graphics.setFont(FONT);
        }
    }

    public Matrix3x2fStack method_51448() {
        return this.matrices;
    }

    /** Fills the rectangle between two corners. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        paint(g -> {
            g.setColor(new Color(color, true));
            g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        });
    }

    /** Draws a text. */
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        String plain = class_327.plain(text.getString());
        Vector2f at = this.matrices.transformPosition(new Vector2f(x, y));
        if (this.clip == null || this.clip.contains(at.x, at.y)) {
            this.texts.add(new DrawnText(plain, Math.round(at.x), Math.round(at.y), color));
        }
        paint(g -> {
            g.setColor(new Color(color, true));
            for (int index = 0; index < plain.length(); index++) {
                g.drawString(plain.substring(index, index + 1), x + index * 6, y + 8);
            }
        });
    }

    /** Draws a text centred on x. */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_27535(textRenderer, text, centerX - textRenderer.method_1727(text.getString()) / 2, y, color);
    }

    /** Draws a text over a background fill. */
    public void method_60649(class_327 textRenderer, class_2561 text, int x, int y, int color, int background) {
        if ((background >>> 24) != 0) {
            method_25294(x - 1, y - 1, x + textRenderer.method_1727(text.getString()) + 1, y + class_327.LINE_HEIGHT, background);
        }
        method_27535(textRenderer, text, x, y, color);
    }

    /** Draws a text wrapped into lines of at most this width. */
    public void method_65179(class_327 textRenderer, class_2561 text, int x, int y, int width, int color) {
        int lineY = y;
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && textRenderer.method_1727(candidate) > width) {
                    method_27535(textRenderer, class_2561.method_43470(line), x, lineY, color);
                    lineY += class_327.LINE_HEIGHT;
                    candidate = word;
                }
                line = candidate;
            }
            method_27535(textRenderer, class_2561.method_43470(line), x, lineY, color);
            lineY += class_327.LINE_HEIGHT;
        }
    }

    /** Draws a texture (a registered one, else the resource assets/NAMESPACE/PATH) scaled to width x height. */
    public void method_25290(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        Vector2f at = this.matrices.transformPosition(new Vector2f(x, y));
        this.textures.add(new DrawnTexture(texture, Math.round(at.x), Math.round(at.y), width, height));
        paint(g -> textureImage(texture).ifPresent(image -> g.drawImage(image, x, y, width, height, null)));
    }

    /** Stand-in only: the texts drawn so far, in order. */
    public List<DrawnText> texts() {
        return this.texts;
    }

    /** Stand-in only: the textures drawn so far, in order. */
    public List<DrawnTexture> textures() {
        return this.textures;
    }

    /** Stand-in only: the painted image, or null when not painting. */
    public BufferedImage image() {
        return this.image;
    }

    /** Stand-in only: limits drawing to a rectangle of the GUI (texts outside it are not drawn). */
    public void clip(int x1, int y1, int x2, int y2) {
        this.clip = new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    /** Stand-in only: ends clip(). */
    public void unclip() {
        this.clip = null;
    }

    private void paint(Consumer<Graphics2D> operation) {
        if (this.graphics == null) {
            return;
        }
        this.graphics.setTransform(new AffineTransform());
        this.graphics.setClip(this.clip);
        Matrix3x2fStack m = this.matrices;
        this.graphics.setTransform(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        operation.accept(this.graphics);
    }

    private static Optional<BufferedImage> textureImage(class_2960 id) {
        class_1043 registered = class_310.method_1551().method_1531().get(id);
        if (registered != null) {
            return Optional.of(registered.image().image());
        }
        return RESOURCES.computeIfAbsent(id, key -> {
            String path = "assets/" + key.namespace() + "/" + key.path();
            try (InputStream stream = class_332.class.getClassLoader().getResourceAsStream(path)) {
                return Optional.ofNullable(stream == null ? null : ImageIO.read(stream));
            } catch (Exception exception) {
                return Optional.empty();
            }
        });
    }
}
