// Stand-in for Minecraft's client (class_310): the open screen, GUI size, text renderer, textures, key bindings, ticks.
//
// Stand-in-only members, for tests and the stand-in game (net.minecraft.client.main.Main):
//   void setGuiSize(int width, int height)   GUI size for screen init (default 640 x 360); re-inits an open screen
//   int guiWidth(), int guiHeight()
//   void tick()                              one client tick: fires ClientTickEvents.END_CLIENT_TICK
//   void keyPress(int glfwKey)               key bindings of that code count a press; the screen gets the key
//                                            (256 Escape closes it via method_25419, others go to the focused widget)
//   boolean click(double x, double y)        a left click at GUI coordinates (also moves the pointer there)
//   boolean scroll(double x, double y, double amount)  a wheel scroll, positive = up
//   boolean type(String text)                typed text for the focused widget
//   class_332 render(boolean paint)          one render pass of the open screen; texts() and textures() list what
//                                            it drew, image() is the painted picture when paint is true
//   List<URI> openedLinks()                  links opened through class_437.method_71843, in order
//   Consumer<URI> linkListener               told of each link as it is opened
package net.minecraft;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public final class class_310 {
    private static class_310 instance;

    /** The open screen, or null in game. */
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    /** The game options; the stand-in has none. */
    public final Object field_1690 = new Object();
    public Consumer<URI> linkListener = uri -> {
    };
    private final Textures textures = new Textures();
    private final List<URI> openedLinks = new ArrayList<>();
    private int guiWidth = 640;
    private int guiHeight = 360;
    private double mouseX;
    private double mouseY;

    private class_310() {
    }

    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    /** Shows a screen (null: none); the old one is told it was removed. */
    public void method_1507(class_437 screen) {
        if (this.field_1755 != null) {
            this.field_1755.method_25432();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.init(this, this.guiWidth, this.guiHeight);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, this.guiWidth, this.guiHeight);
        }
    }

    /** The texture manager. */
    public Textures method_1531() {
        return this.textures;
    }

    public void setGuiSize(int width, int height) {
        this.guiWidth = width;
        this.guiHeight = height;
        if (this.field_1755 != null) {
            this.field_1755.init(this, width, height);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, this.field_1755, width, height);
        }
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void keyPress(int keyCode) {
        class_304.REGISTERED.forEach(binding -> binding.press(keyCode));
        if (this.field_1755 != null) {
            this.field_1755.keyPressed(keyCode);
        }
    }

    public boolean click(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
        return this.field_1755 != null && this.field_1755.method_25402(new class_11909(x, y), false);
    }

    public boolean scroll(double x, double y, double amount) {
        this.mouseX = x;
        this.mouseY = y;
        return this.field_1755 != null && this.field_1755.method_25401(x, y, 0.0, amount);
    }

    public boolean type(String text) {
        return this.field_1755 != null && this.field_1755.charTyped(text);
    }

    public class_332 render(boolean paint) {
        class_332 context = new class_332(this.guiWidth, this.guiHeight, paint);
        if (this.field_1755 != null) {
            this.field_1755.method_25394(context, (int) this.mouseX, (int) this.mouseY, 0.0F);
        }
        return context;
    }

    public List<URI> openedLinks() {
        return this.openedLinks;
    }

    void openLink(URI uri) {
        this.openedLinks.add(uri);
        this.linkListener.accept(uri);
    }

    /** Stand-in for the texture manager: textures registered by id. */
    public static final class Textures {
        private final Map<class_2960, class_1043> registered = new ConcurrentHashMap<>();

        /** Registers a texture. */
        public void method_4616(class_2960 id, class_1043 texture) {
            this.registered.put(id, texture);
        }

        /** Stand-in only: a registered texture, or null. */
        public class_1043 get(class_2960 id) {
            return this.registered.get(id);
        }
    }
}
