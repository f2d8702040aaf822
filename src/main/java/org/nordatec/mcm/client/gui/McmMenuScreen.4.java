package org.nordatec.mcm.client.gui;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;

@Environment(EnvType.CLIENT)
public class McmMenuScreen extends class_437 {
    /**
     * Six daemon threads, so running checks do not keep the JVM alive on exit. The pool is static
     * and shared by every instance of this screen.
     */
    private static final ExecutorService UPDATE_EXECUTOR = Executors.newFixedThreadPool(6, runnable -> {
        Thread thread = new Thread(runnable, "MCM Update Check");
        thread.setDaemon(true);
        return thread;
    });
    private static final class_2960 WATERMARK_TEXTURE = class_2960.method_60655("mcm", "textures/gui/watermark.gif");
    private final List<McmModService.DiscoveredMod> allMods = new ArrayList<>();
    private final Map<String, EffectFilter> modFilters = new LinkedHashMap<>();
    private McmModService.DiscoveredMod selectedMod;

    private final Map<String, class_2960> iconTextures = new ConcurrentHashMap<>();
    private final Map<String, Boolean> iconFailures = new ConcurrentHashMap<>();
    private class_4185 updateAllButton;
    private class_4185 settingsButton;
    private class_2561 status = class_2561.method_43473();
    @Environment(EnvType.CLIENT)
    private enum UpdateSource {
        NONE,
        MODRINTH,
        CURSEFORGE
    }
    private static final class_2960 WATERMARK_ICON_TEXTURE = class_2960.method_60655("mcm", "textures/gui/watermark.png");
    private static final class_2960 MODRINTH_TEXTURE = class_2960.method_60655("mcm", "textures/gui/modrinth.png");
    private static final class_2960 CURSEFORGE_TEXTURE = class_2960.method_60655("mcm", "textures/gui/curseforge.png");
    private static final class_2960 UPDATE_TEXTURE = class_2960.method_60655("mcm", "textures/gui/update.png");
    private static final class_2960 SETTINGS_TEXTURE = class_2960.method_60655("mcm", "textures/gui/settings.png");
    /**
     * Static maps keyed by mod id keep update results and page links across reopenings of the
     * screen. They are concurrent because background tasks write to them.
     */
    private static final Map<String, String> GLOBAL_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_MODRINTH_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_CURSEFORGE_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, Set<UpdateSource>> GLOBAL_UPDATE_SOURCES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_MODRINTH_PAGE_LINKS = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_CURSEFORGE_PAGE_LINKS = new ConcurrentHashMap<>();
    private static final Map<String, Long> UPDATE_REQUEST_IDS = new ConcurrentHashMap<>();
    private static final AtomicLong UPDATE_REQUEST_SEQUENCE = new AtomicLong();
    private static final Set<String> UPDATE_CHECKS_STARTED = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> MODRINTH_ICON_BYTES = new ConcurrentHashMap<>();
    private static final Set<String> MODRINTH_ICON_REQUESTS = ConcurrentHashMap.newKeySet();

    @Environment(EnvType.CLIENT)
    private record TagColors(int border, int fill, int glow, int text) {
    }
    @Environment(EnvType.CLIENT)
    private record SourceLink(String label, String url) {
    }

    /**
     * Cuts one word that is too wide for a line into pieces that each fit within width. A piece is
     * at least one character long, so the loop always progresses, even when a single glyph is
     * wider than width. An empty word adds no lines.
     */
    private void splitLongWord(List<String> lines, String word, int width) {
        String remaining = word;
        while (!remaining.isEmpty()) {
            int length = remaining.length();
            while (length > 1 && field_22793.method_1727(remaining.substring(0, length)) > width) {
                length--;
            }
            lines.add(remaining.substring(0, length));
            remaining = remaining.substring(length);
        }
    }

    /**
     * Fixed 38-pixel square near the top-left corner; the source image is drawn at the same size,
     * so there is no scaling.
     */
    private void renderWatermark(class_332 guiGraphics) {
        int size = 38;
        int x = 20;
        int y = 2;
        guiGraphics.method_25290(class_10799.field_59968, WATERMARK_TEXTURE, x, y, 0.0F, 0.0F, size, size, size, size);
    }

    private void renderSmallText(
            class_332 guiGraphics,
            class_2561 text,
            int x,
            int y,
            int color
    ) {
        // The translate comes before the scale, so x and y stay in unscaled screen pixels and only
        // the glyphs shrink. Push and pop keep the scale from leaking into later drawing.
        Matrix3x2fStack matrices = guiGraphics.method_51448();
        matrices.pushMatrix();
        matrices.translate(x, y);
        matrices.scale(0.82F, 0.82F);
        guiGraphics.method_60649(
                field_22793,
                white(text),
                0,
                0,
                color,
                Integer.MIN_VALUE
        );
        matrices.popMatrix();
    }

    private void renderTopIconButtons(class_332 guiGraphics) {
        renderButtonTexture(guiGraphics, updateAllButton, UPDATE_TEXTURE, 16);
        renderButtonTexture(guiGraphics, settingsButton, SETTINGS_TEXTURE, 16);
    }

    /**
     * Centres a square texture on the button. For example, a 20x20 button with size 16 gets a
     * 2-pixel offset on each side. A missing or hidden button draws nothing.
     */
    private void renderButtonTexture(
            class_332 guiGraphics, class_4185 button, class_2960 texture, int size
    ) {
        if (button == null || !button.field_22764) {
            return;
        }
        int x = button.method_46426() + (button.method_25368() - size) / 2;
        int y = button.method_46427() + (button.method_25364() - size) / 2;
        guiGraphics.method_25290(
                class_10799.field_56883,
                texture,
                x,
                y,
                0.0F,
                0.0F,
                size,
                size,
                size,
                size
        );
    }

    /**
     * Draws at most two icons. CurseForge moves 20 pixels to the right only when a Modrinth icon
     * is shown. sourceIconAt relies on this exact layout.
     */
    private void renderSourceIcons(
            class_332 guiGraphics,
            int x,
            int y,
            McmModService.DiscoveredMod mod
    ) {
        int iconX = x;
        if (!resolvedModrinthUrl(mod).isBlank()) {
            guiGraphics.method_25290(
                    class_10799.field_56883,
                    MODRINTH_TEXTURE,
                    iconX,
                    y,
                    0.0F,
                    0.0F,
                    16,
                    16,
                    16,
                    16
            );
            iconX += 20;
        }
        if (!resolvedCurseForgeUrl(mod).isBlank()) {
            guiGraphics.method_25290(
                    class_10799.field_56883,
                    CURSEFORGE_TEXTURE,
                    iconX,
                    y,
                    0.0F,
                    0.0F,
                    16,
                    16,
                    16,
                    16
            );
        }
    }

    private String sourceIconUrlAt(double mouseX, double mouseY) {
        SourceLink link = sourceIconAt(mouseX, mouseY);
        return link == null ? "" : link.url();
    }

    /**
     * Hit test for the icons from renderSourceIcons. It must use the same positions and the same
     * skip rule. With a screen width of 480, rightWidth is 164 and the first icon starts at x 420,
     * y 78.
     */
    private SourceLink sourceIconAt(double mouseX, double mouseY) {
        if (selectedMod == null) {
            return null;
        }
        int rightX = 296;
        int rightWidth = field_22789 - rightX - 20;
        int iconX = rightX + rightWidth - 40;
        int iconY = 78;
        String modrinthUrl = resolvedModrinthUrl(selectedMod);
        if (!modrinthUrl.isBlank()) {
            if (isWithin(mouseX, mouseY, iconX, iconY, 16, 16)) {
                return new SourceLink("Modrinth", modrinthUrl);
            }
            iconX += 20;
        }
        String curseForgeUrl = resolvedCurseForgeUrl(selectedMod);
        if (!curseForgeUrl.isBlank()
                && isWithin(mouseX, mouseY, iconX, iconY, 16, 16)) {
            return new SourceLink("CurseForge", curseForgeUrl);
        }
        return null;
    }

    /**
     * A page link in the shared cache wins. Without one, the mod's own Modrinth URL is used only
     * when it is marked verified. Returns "" instead of null, so callers can test with isBlank.
     */
    private String resolvedModrinthUrl(McmModService.DiscoveredMod mod) {
        if (mod == null) {
            return "";
        }
        String cached = GLOBAL_MODRINTH_PAGE_LINKS
                .getOrDefault(mod.modId(), "");
        if (!cached.isBlank()) {
            return cached;
        }
        return mod.modrinthVerified() && !mod.modrinthUrl().isBlank()
                ? mod.modrinthUrl()
                : "";
    }

    /**
     * Unlike the Modrinth variant, the mod's own CurseForge URL needs no verified flag.
     */
    private String resolvedCurseForgeUrl(McmModService.DiscoveredMod mod) {
        if (mod == null) {
            return "";
        }
        String cached = GLOBAL_CURSEFORGE_PAGE_LINKS
                .getOrDefault(mod.modId(), "");
        if (!cached.isBlank()) {
            return cached;
        }
        return mod.curseForgeUrl().isBlank()
                ? ""
                : mod.curseForgeUrl();
    }

    private void renderSourceIconTooltip(
            class_332 guiGraphics, int mouseX, int mouseY
    ) {
        SourceLink link = sourceIconAt(mouseX, mouseY);
        if (link == null) {
            return;
        }
        // Width is the URL text width plus 14 of padding, clamped to 116..220. For example, a
        // 300-pixel URL gives 220, and the text is then fitted to 206.
        int width = Math.max(
                116,
                Math.min(220, field_22793.method_1727(link.url()) + 14)
        );
        // Keeps the 30-pixel-high box on screen by moving it left or up near the right and bottom
        // edges.
        int x = Math.min(mouseX + 10, field_22789 - width - 8);
        int y = Math.min(mouseY + 10, field_22790 - 34);
        McmScreenUtil.renderPanelBackground(
                guiGraphics,
                x,
                y,
                x + width,
                y + 30
        );
        guiGraphics.method_60649(
                field_22793,
                white(class_2561.method_43470(link.label())),
                x + 7,
                y + 5,
                0xFFFFFFFF,
                Integer.MIN_VALUE
        );
        guiGraphics.method_60649(
                field_22793,
                white(class_2561.method_43470(
                        McmScreenUtil.fitText(
                                link.url()
                                        .replace("https://", "")
                                        .replace("http://", ""),
                                width - 14
                        )
                )),
                x + 7,
                y + 17,
                0xFFD8E3F0,
                Integer.MIN_VALUE
        );
    }

    /**
     * The mod whose id is "mcm" always shows the watermark. Other mods show a loaded icon when
     * there is one. Otherwise they get a dark tile with a dimmed watermark inset by 2 pixels.
     */
    private void renderModThumbnail(
            class_332 guiGraphics,
            int x,
            int y,
            int size,
            McmModService.DiscoveredMod mod
    ) {
        if ("mcm".equals(mod.modId())) {
            guiGraphics.method_25290(
                    class_10799.field_59968,
                    WATERMARK_TEXTURE,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    size,
                    size,
                    size,
                    size
            );
            return;
        }
        class_2960 icon = iconTextureFor(mod);
        if (icon != null) {
            guiGraphics.method_25290(
                    class_10799.field_56883,
                    icon,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    size,
                    size,
                    size,
                    size
            );
            return;
        }
        guiGraphics.method_25294(x, y, x + size, y + size, 0xFF07080A);
        guiGraphics.method_25290(
                class_10799.field_59968,
                WATERMARK_ICON_TEXTURE,
                x + 2,
                y + 2,
                0.0F,
                0.0F,
                size - 4,
                size - 4,
                size - 4,
                size - 4
        );
        // The translucent black overlay darkens the placeholder so it looks different from a real
        // icon.
        guiGraphics.method_25294(
                x,
                y,
                x + size,
                y + size,
                0xAA000000
        );
    }

    /**
     * Downloaded Modrinth bytes are checked before the cache. A remote icon that arrives later
     * therefore replaces a local one already registered under the same texture id. remove() takes
     * the bytes, so each download is registered once.
     */
    private class_2960 iconTextureFor(McmModService.DiscoveredMod mod) {
        byte[] modrinthIcon = MODRINTH_ICON_BYTES.remove(mod.modId());
        if (modrinthIcon != null) {
            class_2960 textureId = registerIconTexture(
                    mod,
                    modrinthIcon,
                    "modrinth"
            );
            if (textureId != null) {
                return textureId;
            }
        }
        class_2960 cached = iconTextures.get(mod.modId());
        if (cached != null) {
            return cached;
        }
        // This runs before the failure check, so mods with no usable local icon can still get a
        // remote one.
        requestModrinthIcon(mod);
        if (iconFailures.containsKey(mod.modId())) {
            return null;
        }
        try {
            Path iconPath = McmModService.findIconFile(mod).orElse(null);
            if (iconPath == null) {
                // Recording the failure stops the icon file from being looked up and read again on
                // every frame.
                iconFailures.put(mod.modId(), true);
                return null;
            }
            return registerIconTexture(
                    mod,
                    Files.readAllBytes(iconPath),
                    "local"
            );
        } catch (Exception ignored) {
            iconFailures.put(mod.modId(), true);
            return null;
        }
    }

    /**
     * Returns null on any decode or registration error without recording a failure. Callers decide
     * whether to mark the mod as failed.
     */
    private class_2960 registerIconTexture(
            McmModService.DiscoveredMod mod,
            byte[] bytes,
            String source
    ) {
        try {
            class_1011 image;
            try (InputStream stream = new ByteArrayInputStream(bytes)) {
                image = class_1011.method_4309(stream);
            }
            // The id depends only on the mod id, with '-' replaced by '_'. For example, "my-mod"
            // becomes mcm:dynamic_icon/my_mod, so local and Modrinth icons share one id.
            class_2960 textureId = class_2960.method_60655(
                    "mcm",
                    "dynamic_icon/"
                            + mod.modId().replace('-', '_')
            );
            class_1043 texture = new class_1043(
                    () -> "MCM " + source + " icon " + mod.modId(),
                    image
            );
            class_310.method_1551().method_1531()
                    .method_4616(textureId, texture);
            iconTextures.put(mod.modId(), textureId);
            iconFailures.remove(mod.modId());
            return textureId;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The shared request set allows one fetch per mod id. The id stays in the set after a failed
     * or empty fetch, so this code does not retry it. The fetch runs on the common pool, not
     * UPDATE_EXECUTOR.
     */
    private void requestModrinthIcon(McmModService.DiscoveredMod mod) {
        if (mod == null
                || mod.updateLookup().isBlank()
                || iconTextures.containsKey(mod.modId())
                || !MODRINTH_ICON_REQUESTS.add(mod.modId())) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                byte[] bytes = fetchModrinthIcon(mod.updateLookup());
                // An empty result is not stored, so the local or placeholder icon stays in use.
                if (bytes.length > 0) {
                    MODRINTH_ICON_BYTES.put(mod.modId(), bytes);
                }
            } catch (Exception ignored) {
            }
        });
    }

    private void renderTag(
            class_332 guiGraphics,
            String label,
            int x,
            int y,
            TagColors colors
    ) {
        // Outer border, a fill inset by 1, then a thin highlight band. A radius of half the height
        // gives the tag rounded pill ends.
        int width = tagWidth(label);
        int height = 10;
        McmScreenUtil.fillRoundedRect(
                guiGraphics,
                x,
                y,
                x + width,
                y + height,
                colors.border(),
                height / 2
        );
        McmScreenUtil.fillRoundedRect(
                guiGraphics,
                x + 1,
                y + 1,
                x + width - 1,
                y + height - 1,
                colors.fill(),
                (height - 2) / 2
        );
        McmScreenUtil.fillRoundedRect(
                guiGraphics,
                x + 3,
                y + 2,
                x + width - 3,
                y + 4,
                colors.glow(),
                2
        );
        guiGraphics.method_27535(
                field_22793,
                white(class_2561.method_43470(label)),
                x + 4,
                y + 1,
                colors.text()
        );
    }

    private int tagWidth(String label) {
        // Minimum width of 28 keeps short labels from making tiny tags. Otherwise the width is the
        // text plus 4 pixels of padding on each side.
        return Math.max(28, field_22793.method_1727(label) + 8);
    }

    private String tagLabel(McmModService.DiscoveredMod mod) {
        // Mods without an assigned filter are labelled and coloured as OTHER.
        EffectFilter filter = modFilters.getOrDefault(
                mod.modId(),
                EffectFilter.OTHER
        );
        return McmI18n.translate(filter.key);
    }

    private TagColors tagColors(McmModService.DiscoveredMod mod) {
        EffectFilter filter = modFilters.getOrDefault(
                mod.modId(),
                EffectFilter.OTHER
        );
        return switch (filter) {
            case RESERVED ->
                new TagColors(0xFFFF6B8A, 0xFF6B1429, 0x55FF9DB0, 0xFFFFEDF1);
            case GRAPHICS ->
                new TagColors(0xFF22D3EE, 0xFF064E5C, 0x5537E8FF, 0xFFE0FBFF);
            case HUD ->
                new TagColors(0xFF38BDF8, 0xFF0C4A6E, 0x5546D3FF, 0xFFE8F7FF);
            case CLIENT ->
                new TagColors(0xFF4ADE80, 0xFF14532D, 0x556BEA98, 0xFFE9FFF0);
            case SOUND ->
                new TagColors(0xFFA78BFA, 0xFF3B2672, 0x55C4B5FD, 0xFFF0EBFF);
            case WORLD ->
                new TagColors(0xFF34D399, 0xFF064E3B, 0x5566EBC0, 0xFFE4FFF6);
            case TOOLS ->
                new TagColors(0xFF60A5FA, 0xFF1E3A8A, 0x557DB8FF, 0xFFEAF2FF);
            case GAMEPLAY ->
                new TagColors(0xFFF97316, 0xFF6A2D0B, 0x55FFAA55, 0xFFFFF0E4);
            case ITEMS ->
                new TagColors(0xFFF59E0B, 0xFF663C05, 0x55FFC45A, 0xFFFFF3DF);
            case MOBS ->
                new TagColors(0xFFEF4444, 0xFF651515, 0x55FF7777, 0xFFFFE8E8);
            case PERFORMANCE ->
                new TagColors(0xFFFACC15, 0xFF5C4305, 0x55FFE066, 0xFFFFF7D6);
            case DEPENDENCIES ->
                new TagColors(0xFF6B7280, 0xFF1F2933, 0x337C8798, 0xFFE5E7EB);
            case LOADED ->
                new TagColors(0xFFE05666, 0xFF2B0F14, 0x44FF8E9A, 0xFFFFE4E8);
            // This branch covers OTHER and any filter not listed above.
            default ->
                new TagColors(0xFF94A3B8, 0xFF263241, 0x559AA8BA, 0xFFE7EEF8);
        };
    }

    /**
     * Deterministic colour from the mod id. The masks limit red to 100..179, green to 18..49 and
     * blue to 28..75, and the alpha is opaque.
     */
    private int thumbnailColor(McmModService.DiscoveredMod mod) {
        int hash = Math.abs(mod.modId().hashCode());
        int red = 100 + (hash & 0x4f);
        int green = 18 + ((hash >> 7) & 0x1f);
        int blue = 28 + ((hash >> 14) & 0x2f);
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Two overlapping rectangles in each colour form a dot with clipped corners. The dark pair is
     * one pixel larger as an outline. Any source other than CURSEFORGE is drawn green.
     */
    private void renderUpdateDot(
            class_332 guiGraphics, int centerX, int centerY, UpdateSource source
    ) {
        int dark = 0xFF070304;
        int color = source == UpdateSource.CURSEFORGE
                ? 0xFFFFA23A
                : 0xFF58D36B;
        guiGraphics.method_25294(
                centerX - 2,
                centerY - 3,
                centerX + 3,
                centerY + 4,
                dark
        );
        guiGraphics.method_25294(
                centerX - 3,
                centerY - 2,
                centerX + 4,
                centerY + 3,
                dark
        );
        guiGraphics.method_25294(
                centerX - 1,
                centerY - 2,
                centerX + 2,
                centerY + 3,
                color
        );
        guiGraphics.method_25294(
                centerX - 2,
                centerY - 1,
                centerX + 3,
                centerY + 2,
                color
        );
    }

    /**
     * When both sources have updates, the dots sit 5 pixels left and right of centre. An empty set
     * draws nothing.
     */
    private void renderUpdateMarkers(
            class_332 guiGraphics,
            int centerX,
            int centerY,
            Set<UpdateSource> sources
    ) {
        if (sources.contains(UpdateSource.MODRINTH)
                && sources.contains(UpdateSource.CURSEFORGE)) {
            renderUpdateDot(
                    guiGraphics,
                    centerX - 5,
                    centerY,
                    UpdateSource.MODRINTH
            );
            renderUpdateDot(
                    guiGraphics,
                    centerX + 5,
                    centerY,
                    UpdateSource.CURSEFORGE
            );
        } else if (sources.contains(UpdateSource.MODRINTH)) {
            renderUpdateDot(
                    guiGraphics,
                    centerX,
                    centerY,
                    UpdateSource.MODRINTH
            );
        } else if (sources.contains(UpdateSource.CURSEFORGE)) {
            renderUpdateDot(
                    guiGraphics,
                    centerX,
                    centerY,
                    UpdateSource.CURSEFORGE
            );
        }
    }

    private String shortUrl(String url) {
        if (url == null || url.isBlank()) {
            return McmI18n.translate("mcm.info.unavailable");
        }
        String normalized = url.replace("https://", "").replace("http://", "");
        int slash = normalized.indexOf('/');
        return slash > 0 ? normalized.substring(0, slash) : normalized;
    }

    /**
     * Preference order is Modrinth page, then CurseForge page, then the mod's own website.
     */
    private void openSelectedWebsite() {
        if (selectedMod != null) {
            String modrinthUrl = resolvedModrinthUrl(selectedMod);
            String curseForgeUrl = resolvedCurseForgeUrl(selectedMod);
            if (!modrinthUrl.isBlank()) {
                openExternalUrl(modrinthUrl);
            } else if (!curseForgeUrl.isBlank()) {
                openExternalUrl(curseForgeUrl);
            } else {
                openExternalUrl(selectedMod.websiteUrl());
            }
        }
    }

    private void openSelectedIssues() {
        if (selectedMod != null) {
            openExternalUrl(selectedMod.issuesUrl());
        }
    }

    private void openExternalUrl(String url) {
        if (url == null || url.isBlank()) {
            return;
        }
        // Values that are not http(s) are shown as status text instead of being opened.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            status = class_2561.method_43470(url);
            return;
        }
        try {
            class_437.method_71843(field_22787, this, URI.create(url));
        } catch (Exception ignored) {
            status = McmI18n.component("mcm.link.open_failed");
        }
    }

    /**
     * Manual check: it bypasses the once-per-mod guard in checkUpdateFor.
     */
    private void checkSelectedUpdate() {
        if (selectedMod == null || !hasUpdateSource(selectedMod)) {
            return;
        }
        checkUpdateFor(selectedMod, true);
    }

    private void checkAllUpdates() {
        // Clearing the guard lets automatic checks run again after a full refresh.
        UPDATE_CHECKS_STARTED.clear();
        List<McmModService.DiscoveredMod> modsToCheck = new ArrayList<>();
        // One request id is shared by the whole batch. It replaces any older id recorded for each
        // mod.
        long requestId = UPDATE_REQUEST_SEQUENCE.incrementAndGet();
        // Works on a snapshot, so changes to allMods during the loop do not affect it.
        for (McmModService.DiscoveredMod mod : List.copyOf(allMods)) {
            if (hasUpdateSource(mod)) {
                // All mods are marked as checking before any task is submitted, so every row shows
                // the checking state at once.
                markUpdateChecking(mod, requestId);
                modsToCheck.add(mod);
            }
        }
        // With nothing to check, the status text is left unchanged.
        if (modsToCheck.isEmpty()) {
            return;
        }
        for (McmModService.DiscoveredMod mod : modsToCheck) {
            CompletableFuture.runAsync(
                    () -> runUpdateCheck(mod, requestId),
                    UPDATE_EXECUTOR
            );
        }
        status = McmI18n.component("mcm.update.all_started");
    }

    private void checkUpdateFor(McmModService.DiscoveredMod mod, boolean manual) {
        if (mod == null || !hasUpdateSource(mod)) {
            return;
        }
        // Automatic checks run once per mod until checkAllUpdates clears the set. Manual checks
        // always run.
        if (!manual && !UPDATE_CHECKS_STARTED.add(mod.modId())) {
            return;
        }
        // A fresh id per check lets UPDATE_REQUEST_IDS hold only the newest request for each mod.
        long requestId = UPDATE_REQUEST_SEQUENCE.incrementAndGet();
        markUpdateChecking(mod, requestId);
        CompletableFuture.runAsync(
                () -> runUpdateCheck(mod, requestId),
                UPDATE_EXECUTOR
        );
    }

    /**
     * Resets all three state maps to the checking text. It also drops the known sources so that
     * update markers disappear until results arrive.
     */
    private void markUpdateChecking(McmModService.DiscoveredMod mod, long requestId) {
        GLOBAL_UPDATE_STATES.put(
                mod.modId(),
                McmI18n.translate("mcm.update.checking")
        );
        GLOBAL_MODRINTH_UPDATE_STATES.put(
                mod.modId(),
                McmI18n.translate("mcm.update.checking")
        );
        GLOBAL_CURSEFORGE_UPDATE_STATES.put(
                mod.modId(),
                McmI18n.translate("mcm.update.checking")
        );
        GLOBAL_UPDATE_SOURCES.remove(mod.modId());
        UPDATE_REQUEST_IDS.put(mod.modId(), requestId);
    }

}
