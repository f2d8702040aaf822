// Stand-in for Minecraft's main program: starts the mods found on the classpath as Fabric does and takes the
// player's input as lines of text on standard input, one command per line, each followed by one client tick:
//   key <glfwCode>             a key press (key bindings and the open screen get it; 256 Escape closes the screen)
//   click <x> <y>              a left click at GUI coordinates
//   scroll <x> <y> <amount>    a wheel scroll (positive = up)
//   type <text>                typed text for the focused widget
//   title | pause              opens the title or pause screen
//   wait <ms>                  lets background work run for that long
//   show                       prints the screen, its visible widgets and the texts one render pass draws
//   png <file>                 saves one render pass as a PNG
//   quit                       ends the game (as does the end of input)
// Arguments: [--gameDir DIR] [--width 640] [--height 360] [--datagen]. Each link the game opens is printed.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4280;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        List<String> arguments = List.of(args);
        System.setProperty("java.awt.headless", "true");
        System.setProperty("stub.gameDir", option(arguments, "--gameDir", "run"));
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        if (arguments.contains("--datagen")) {
            for (DataGeneratorEntrypoint entrypoint : loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                FabricDataGenerator generator = new FabricDataGenerator();
                entrypoint.onInitializeDataGenerator(generator);
                System.out.println("datagen " + entrypoint.getClass().getName() + ": " + generator.packs().size() + " pack(s) created");
            }
            System.out.flush();
            System.exit(0);
        }
        class_310.method_1551().linkListener = uri -> System.out.println("link: " + uri);
        class_310 client = startClient(Integer.parseInt(option(arguments, "--width", "640")), Integer.parseInt(option(arguments, "--height", "360")));

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            try {
                run(client, line.trim());
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception);
            }
            client.tick();
        }
        System.out.flush();
        System.exit(0);
    }

    /**
     * The client part of the start, also for tests (once per JVM, after the "main" entrypoints ran): sets the GUI
     * size, runs the "client" entrypoints and opens the title screen.
     */
    public static class_310 startClient(int width, int height) {
        class_310 client = class_310.method_1551();
        client.setGuiSize(width, height);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        client.method_1507(new class_442());
        return client;
    }

    private static void run(class_310 client, String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "key" -> client.keyPress(Integer.parseInt(words[1]));
            case "click" -> client.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "scroll" -> client.scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "type" -> client.type(line.length() > 5 ? line.substring(5) : "");
            case "title" -> client.method_1507(new class_442());
            case "pause" -> client.method_1507(new class_433());
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            case "show" -> show(client);
            case "png" -> ImageIO.write(client.render(true).image(), "png", new File(words[1]));
            case "" -> {
            }
            default -> System.out.println("unknown command: " + words[0]);
        }
    }

    private static void show(class_310 client) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            System.out.println("screen: none (in game)");
            return;
        }
        System.out.println("screen: " + screen.getClass().getName() + " \"" + class_327.plain(screen.title().getString()) + "\"");
        for (class_339 widget : screen.widgets()) {
            if (widget.field_22764) {
                String value = widget instanceof class_342 field ? " text=\"" + field.method_1882() + "\"" : "";
                if (widget instanceof class_4280<?> list) {
                    value = " entries=" + list.entries().stream().map(entry -> entry.method_37006().getString()).toList();
                }
                System.out.printf("widget %s [%d,%d %dx%d] \"%s\"%s%s%s%n", widget.getClass().getSimpleName(), widget.method_46426(),
                    widget.method_46427(), widget.method_25368(), widget.method_25364(), class_327.plain(widget.method_25369().getString()), value,
                    widget.field_22763 ? "" : " inactive", screen.focused() == widget ? " focused" : "");
            }
        }
        for (class_332.DrawnText text : client.render(false).texts()) {
            System.out.printf("text (%d,%d) #%08X \"%s\"%n", text.x(), text.y(), text.color(), text.text());
        }
    }

    private static String option(List<String> arguments, String name, String fallback) {
        int index = arguments.indexOf(name);
        return index >= 0 && index + 1 < arguments.size() ? arguments.get(index + 1) : fallback;
    }
}
