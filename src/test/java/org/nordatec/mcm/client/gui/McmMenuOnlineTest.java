/*
 * Runs the menu against an HTTPS site server started here, with a fresh certificate for the
 * Modrinth and CurseForge host names that the JVM is told to trust. After the game starts, extra
 * mods with different kinds of links are registered. The tests poll renders because the fetched
 * text appears later. They check the descriptions and changelogs, the per-site update checks and
 * the coloured dots these leave on list rows, the links the buttons open, and the downloaded icon.
 */
package org.nordatec.mcm.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.nordatec.mcm.client.GameHarness.click;
import static org.nordatec.mcm.client.GameHarness.clickEntry;
import static org.nordatec.mcm.client.GameHarness.client;
import static org.nordatec.mcm.client.GameHarness.key;
import static org.nordatec.mcm.client.GameHarness.list;
import static org.nordatec.mcm.client.GameHarness.open;
import static org.nordatec.mcm.client.GameHarness.render;
import static org.nordatec.mcm.client.GameHarness.texts;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_4280;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordatec.mcm.client.GameHarness;
import stub.web.SiteServer;

/** The menu against the stand-in Modrinth and CurseForge sites. */
class McmMenuOnlineTest {
    private static final String TREE_PAGE = "https://modrinth.com/mod/tree-helper";
    private static final String TREE_CURSEFORGE = "https://www.curseforge.com/minecraft/mc-mods/tree-helper";
    /**
     * Opaque ARGB values, compared directly with the BufferedImage.getRGB results that dots
     * returns.
     */
    private static final int GREEN_DOT = 0xFF58D36B;
    private static final int ORANGE_DOT = 0xFFFFA23A;

    @TempDir
    static Path dir;

    @BeforeAll
    static void startSitesAndGame() throws Exception {
        String password = "online-test";
        Path key = dir.resolve("server.p12");
        Path cert = dir.resolve("server.crt");
        Path trust = dir.resolve("trust.p12");
        // Creates an RSA key pair valid for two days, whose certificate covers both Modrinth hosts
        // and both CurseForge hosts through its SAN list.
        keytool("-genkeypair", "-keystore", key, "-storetype", "PKCS12", "-storepass", password, "-alias", "site", "-keyalg", "RSA",
            "-validity", "2", "-dname", "CN=api.modrinth.com",
            "-ext", "SAN=dns:api.modrinth.com,dns:cdn.modrinth.com,dns:www.curseforge.com,dns:curseforge.com");
        // Exports the certificate and imports it alone into a separate PKCS12 trust store, so
        // clients can verify the server without holding its private key.
        keytool("-exportcert", "-keystore", key, "-storepass", password, "-alias", "site", "-rfc", "-file", cert);
        keytool("-importcert", "-noprompt", "-keystore", trust, "-storetype", "PKCS12", "-storepass", password, "-alias", "site", "-file", cert);
        // Before McmMenuScreen loads: its HttpClient takes the default SSL context then.
        System.setProperty("javax.net.ssl.trustStore", trust.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        // Serves the sites described in sites.json on port 443, using the key store made above.
        SiteServer.main(new String[] {Path.of("../stubs/web/sites.json").toString(), key.toString(), password, "443"});

        // Mods are added after the start (the loader takes its game folder on first use); the menu lists them when it opens.
        GameHarness.start(dir.resolve("game"));
        // The two sample mods are registered from their own fabric.mod.json files.
        register(Files.readString(Path.of("../stubs/web/sample-mod/fabric.mod.json")));
        register(Files.readString(Path.of("../stubs/web/sample-mod-current/fabric.mod.json")));
        // A project neither site knows, with a note instead of an issues link.
        register("{\"id\": \"ghostlights\", \"name\": \"Ghost Lights\", \"version\": \"1.0.0\", \"description\": \"Local ghost text.\","
            + " \"contact\": {\"homepage\": \"https://modrinth.com/mod/ghost-lights\", \"issues\": \"see the forum\"}}");
        // Modrinth answers, its CurseForge page cannot be reached.
        register("{\"id\": \"treefork\", \"name\": \"Tree Fork\", \"version\": \"1.2.0\","
            + " \"contact\": {\"modrinth\": \"tree-helper\", \"curseforge\": \"https://curseforge.com:1/minecraft/mc-mods/tree-fork\"}}");
        // No link to either site, and no project under its id or name: Modrinth's search finds Lantern Glow by its id.
        register("{\"id\": \"lantern_glow\", \"name\": \"Glow Lanterns\", \"version\": \"1.0.0\", \"authors\": [\"kerzenlicht\"]}");
        // The header clicks in opensTheRightPagesAndShowsTheModrinthIcon use coordinates that
        // assume this GUI width of 640.
        client().setGuiSize(640, 720);
    }

    @BeforeEach
    void openMenu() {
        open(new class_442());
        key(294);
    }

    @Test
    void showsTheModrinthDescriptionAndChangelogElseTheLocalDescription() {
        clickEntry("Tree Helper");
        // Fetched text may not be drawn yet, so every check waits with await instead of asserting
        // at once.
        await("Fells a whole tree");
        click("Changelog");
        await("- Fixed: jungle trees weren't felled");
        clickEntry("Ghost Lights");
        click("Description");
        // Ghost Lights is known to neither site, so its Description shows the local text from its
        // metadata.
        await("Local ghost text.");
        clickEntry("Glow Lanterns");
        await("Lanterns cast a soft glow");
    }

    @Test
    void checksTheSelectedModAndAllModsOnBothSites() {
        clickEntry("Lantern Glow");
        click("Check");
        await("Modrinth: Up to date (2.0.1)");
        await("CurseForge: Up to date (2.0.1)");
        // No dot is drawn when both sites report the installed version.
        assertTrue(Arrays.stream(dots("Lantern Glow")).noneMatch(pixel -> pixel == GREEN_DOT || pixel == ORANGE_DOT), "no update dot");

        click("⟳");
        // The progress text is drawn right after ⟳ is clicked, so it is asserted without waiting.
        assertTrue(texts().contains("Checking all mods for updates..."), texts().toString());
        clickEntry("Minecraft");
        // Minecraft has no source to look up, so its Modrinth line stays "Not checked" even after
        // the check of all mods.
        assertTrue(texts().contains("Modrinth: Not checked"), "a mod without a source is left alone");
        clickEntry("Tree Fork");
        await("Modrinth: Update available: 1.3.0");
        // Tree Fork's CurseForge link points at a port that cannot be reached, giving "Not
        // available", while its modrinth slug still finds 1.3.0.
        await("CurseForge: Not available");
        clickEntry("Tree Helper");
        await("Modrinth: Update available: 1.3.0");
        await("CurseForge: Update available: 1.3.0");
        // Tree Helper, with an update on both sites, has green at the left place and orange at the
        // right; Tree Fork, with an update only on Modrinth, has green in the middle and no orange
        // at the right.
        int[] tree = dots("Tree Helper");
        assertEquals(GREEN_DOT, tree[0]);
        assertEquals(ORANGE_DOT, tree[2]);
        int[] fork = dots("Tree Fork");
        assertEquals(GREEN_DOT, fork[1]);
        assertNotEquals(ORANGE_DOT, fork[2]);
    }

    @Test
    void opensTheRightPagesAndShowsTheModrinthIcon() {
        List<URI> links = client().openedLinks();
        // The list grows as links open, so the new ones are read as a subList starting at this
        // size.
        int before = links.size();
        clickEntry("Tree Helper");
        click("Website");
        click("Issues");
        click(588, 86); // the Modrinth icon of the header (GUI 640 wide)
        click(608, 86); // the CurseForge icon beside it
        click(320, 95); // the header's thumbnail
        class_4280.class_4281<?> ghost = entry("Ghost Lights");
        // This click near the Ghost Lights row's origin opens its homepage, and the ID line
        // checked below shows that Tree Helper stays selected.
        click(ghost.method_73380() + 20, ghost.method_73382() + 19);
        // The six links in click order are Website, Issues, the two header icons, the thumbnail,
        // and then Ghost Lights' homepage.
        assertEquals(List.of(TREE_PAGE, TREE_CURSEFORGE + "/issues", TREE_PAGE, TREE_CURSEFORGE, TREE_PAGE, "https://modrinth.com/mod/ghost-lights"),
            links.subList(before, links.size()).stream().map(URI::toString).toList());
        assertTrue(texts().contains("ID: treehelper"), "the thumbnail click keeps the selection");

        clickEntry("Ghost Lights");
        click("Issues");
        // An issues value that is not a link is shown as text and opens nothing, so the count
        // stays at six.
        assertTrue(texts().contains("see the forum"), texts().toString());
        assertEquals(before + 6, links.size());

        class_2960 icon = class_2960.method_60655("mcm", "dynamic_icon/treehelper");
        awaitTexture(icon);
        class_1043 texture = client().method_1531().get(icon);
        // The texture's name shows that the icon came from Modrinth; reopening the menu must still
        // draw it.
        assertTrue(texture.name().contains("modrinth"), texture.name());
        openMenu();
        awaitTexture(icon); // still shown when the menu is opened again
    }

    /** The pixels at the left, middle and right update-dot places of a list row. */
    private static int[] dots(String name) {
        // Passing true also returns the rendered image, which is needed to read the dot colours.
        BufferedImage image = client().render(true).image();
        class_4280.class_4281<?> row = entry(name);
        // The middle dot is read 250 - 26 = 224 pixels right of the row's x and 11 below its y;
        // the other two lie 5 pixels to either side.
        int x = row.method_73380() + 250 - 26;
        int y = row.method_73382() + 11;
        return new int[] {image.getRGB(x - 5, y), image.getRGB(x, y), image.getRGB(x + 5, y)};
    }

    private static class_4280.class_4281<?> entry(String name) {
        // Renders first, as clickEntry does, before the row positions are read.
        render();
        return list().entries().stream().filter(entry -> entry.method_37006().getString().equals(name)).findFirst().orElseThrow();
    }

    /** Renders until a drawn text starts with this one, for up to 10 s. */
    private static void await(String text) {
        waitFor(() -> texts().stream().anyMatch(drawn -> drawn.startsWith(text)), "\"" + text + "\" is drawn");
    }

    private static void awaitTexture(class_2960 id) {
        waitFor(() -> render().textures().stream().anyMatch(drawn -> drawn.id().equals(id)), id + " is drawn");
    }

    private static void waitFor(BooleanSupplier condition, String what) {
        // 10_000_000_000 ns is 10 s; nanoTime is monotonic, so clock changes cannot shorten or
        // stretch the wait.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                // fail throws, which ends the loop, and its message lists what was drawn last.
                fail(what + "; drawn: " + texts());
            }
            try {
                // Each check renders again, so a 50 ms pause between checks gives the fetches time
                // to finish.
                Thread.sleep(50);
            } catch (InterruptedException exception) {
                throw new AssertionError(exception);
            }
        }
    }

    private static void register(String json) {
        // Adds a mod built from fabric.mod.json-style JSON, passing null as the container's second
        // argument.
        FabricLoader.getInstance().register(new ModContainer(JsonParser.parseString(json).getAsJsonObject(), null));
    }

    private static void keytool(Object... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        for (Object arg : args) {
            command.add(arg.toString());
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor, so keytool cannot stall on a full
        // pipe; a non-zero exit fails the test and shows that output.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
    }
}
