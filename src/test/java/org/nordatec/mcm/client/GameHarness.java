package org.nordatec.mcm.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.client.main.Main;

/**
 * Plays the stand-in game for the screen tests, as a player would: keys, clicks, typing and ticks, and what one
 * render pass draws. One game per test class (Surefire forks a JVM per class).
 */
public final class GameHarness {
    private GameHarness() {
    }

    /**
     * Starts the game in this folder: the "main" entrypoints, then the client with its title screen (640 x 360).
     * Files are written below the folder first, as path/content pairs; without a config/mcm.json MCM runs in English.
     */
    public static class_310 start(Path gameDir, String... files) {
        System.setProperty("stub.gameDir", gameDir.toString());
        write(gameDir, "config/mcm.json", "{\"mcm\":{\"general\":{\"language\":\"en_us\"}}}");
        for (int index = 0; index + 1 < files.length; index += 2) {
            write(gameDir, files[index], files[index + 1]);
        }
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        return Main.startClient(640, 360);
    }

    public static class_310 client() {
        return class_310.method_1551();
    }

    public static class_437 screen() {
        return client().field_1755;
    }

    /** Shows a screen, as the game does when something opens it. */
    public static void open(class_437 screen) {
        client().method_1507(screen);
    }

    /** A widget's label as drawn, without formatting codes. */
    public static String label(class_339 widget) {
        return class_327.plain(widget.method_25369().getString());
    }

    /** The first visible widget whose label is this text, else the first whose label starts with it. */
    public static Optional<class_339> find(String label) {
        List<class_339> visible = screen().widgets().stream().filter(widget -> widget.field_22764).toList();
        return visible.stream().filter(widget -> label(widget).equals(label)).findFirst()
            .or(() -> visible.stream().filter(widget -> label(widget).startsWith(label)).findFirst());
    }

    public static class_339 widget(String label) {
        return find(label).orElseThrow(() -> new AssertionError("No widget \"" + label + "\" on " + screen().getClass().getSimpleName()
            + ": " + screen().widgets().stream().filter(widget -> widget.field_22764).map(GameHarness::label).toList()));
    }

    /** Clicks the centre of the widget with this label, then one tick. */
    public static void click(String label) {
        click(widget(label));
    }

    public static void click(class_339 widget) {
        click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
    }

    public static void click(double x, double y) {
        client().click(x, y);
        client().tick();
    }

    /** Clicks a drawn text (a dropdown row, say) a little inside its start. */
    public static void clickText(String text) {
        class_332.DrawnText drawn = render().texts().stream().filter(candidate -> candidate.text().equals(text)).findFirst()
            .orElseThrow(() -> new AssertionError("No text \"" + text + "\" in " + texts()));
        click(drawn.x() + 3, drawn.y() + 4);
    }

    /** Clicks the row of the screen's list that shows this entry (its middle, right of any icon). */
    public static void clickEntry(String name) {
        class_4280<?> list = list();
        render();
        class_4280.class_4281<?> entry = list.entries().stream().filter(candidate -> candidate.method_37006().getString().equals(name))
            .findFirst().orElseThrow(() -> new AssertionError("No entry " + name + " in " + entries()));
        click(entry.method_73380() + list.method_25322() / 2.0, entry.method_73382() + 10);
    }

    public static class_4280<?> list() {
        return (class_4280<?>) screen().widgets().stream().filter(widget -> widget instanceof class_4280<?>).findFirst().orElseThrow();
    }

    /** The names of the entries of the screen's list. */
    public static List<String> entries() {
        return list().entries().stream().map(entry -> entry.method_37006().getString()).toList();
    }

    public static void type(String text) {
        client().type(text);
        client().tick();
    }

    public static void key(int glfwKey) {
        client().keyPress(glfwKey);
        client().tick();
    }

    public static class_332 render() {
        return client().render(false);
    }

    /** The texts one render pass draws. */
    public static List<String> texts() {
        return render().texts().stream().map(class_332.DrawnText::text).toList();
    }

    public static Path config(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve(name);
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** A file's content with all white space removed, for comparing JSON. */
    public static String compact(Path file) {
        return read(file).replaceAll("\\s", "");
    }

    private static void write(Path gameDir, String name, String content) {
        try {
            Path file = gameDir.resolve(name);
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
