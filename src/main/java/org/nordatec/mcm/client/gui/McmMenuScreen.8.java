package org.nordatec.mcm.client.gui;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;

@Environment(EnvType.CLIENT)
public class McmMenuScreen extends class_437 {
   /**
    * Static and keyed by modId, so it is shared by every screen instance and survives reopening
    * the menu. ConcurrentHashMap allows it to be filled from other threads.
    */
   private static final Map<String, Set<UpdateSource>> GLOBAL_UPDATE_SOURCES = new ConcurrentHashMap<>();
   private final List<McmModService.DiscoveredMod> allMods = new ArrayList<>();
   private final List<McmModService.DiscoveredMod> filteredMods = new ArrayList<>();
   private final List<EffectFilter> availableFilters = new ArrayList<>();
   private final Map<EffectFilter, Integer> filterCounts = new EnumMap<>(EffectFilter.class);
   /**
    * Maps modId to its classified filter. A missing id is treated as OTHER wherever it is read.
    */
   private final Map<String, EffectFilter> modFilters = new LinkedHashMap<>();
   private ModListWidget modListWidget;
   private McmModService.DiscoveredMod selectedMod;
   private EffectFilter activeFilter = EffectFilter.ALL;
   private boolean filterDropdownOpen;
   private boolean scopeDropdownOpen;
   private int filterX;
   private int filterWidth;
   private class_4185 scopeButton;
   private int quickScrollOffset;
   private int fileIndex;

   @Environment(EnvType.CLIENT)
   private record TagColors(int border, int fill, int glow, int text) {
   }

   private class_2561 filterText(EffectFilter filter) {
      // ALL is counted live instead of being read from filterCounts, so it always excludes
      // dependency mods.
      int count = filter == EffectFilter.ALL ? this.visibleAllCount() : this.filterCounts.getOrDefault(filter, 0);
      return class_2561.method_43473().method_10852(filter.label()).method_10852(class_2561.method_43470(" (" + count + ")"));
   }

   /**
    * Must stay in step with matchesActiveFilter for ALL. Dependency mods are excluded, and mods
    * without an entry count as OTHER.
    */
   private int visibleAllCount() {
      int count = 0;

      for (McmModService.DiscoveredMod mod : this.allMods) {
         if (this.modFilters.getOrDefault(mod.modId(), EffectFilter.OTHER) != EffectFilter.DEPENDENCIES) {
            count++;
         }
      }

      return count;
   }

   private boolean isFilterControlArea(double mouseX, double mouseY) {
      // The filter button sits at y=48 and is 20px tall
      if (isWithin(mouseX, mouseY, this.filterX, 48, this.filterWidth, 20)) {
         return true;
      }
      return this.filterDropdownOpen && this.isDropdownArea(mouseX, mouseY);
   }

   private boolean isDropdownArea(double mouseX, double mouseY) {
      if (this.filterDropdownOpen && !this.availableFilters.isEmpty()) {
         // With no filters available, the dropdown has no area, so filterAt returns null.
         return isWithin(mouseX, mouseY, this.filterX, 68, this.filterWidth, this.availableFilters.size() * 18);
      }
      return false;
   }

   private EffectFilter filterAt(double mouseX, double mouseY) {
      if (!this.isDropdownArea(mouseX, mouseY)) {
         return null;
      }
      // Row index from the cursor. For example, mouseY=105 gives (105-68)/18 = 2.05, truncated to
      // 2, the third filter. The 68 is the filter button's y of 48 plus its 20px height.
      // renderFilterDropdown uses the same geometry.
      int index = (int) ((mouseY - 68.0) / 18.0);
      return index >= 0 && index < this.availableFilters.size() ? this.availableFilters.get(index) : null;
   }

   private boolean matchesActiveFilter(McmModService.DiscoveredMod mod) {
      // RESERVED is decided by author alone, before classification. A reserved author's mod shows
      // there even if it is classified as a dependency.
      if (this.activeFilter == EffectFilter.RESERVED) {
         return this.isReservedMod(mod);
      }
      EffectFilter filter = this.modFilters.getOrDefault(mod.modId(), EffectFilter.OTHER);
      // Dependency mods only show up under their own filter, never under ALL
      if (filter == EffectFilter.DEPENDENCIES) {
         return this.activeFilter == EffectFilter.DEPENDENCIES;
      }
      return this.activeFilter == EffectFilter.ALL || this.activeFilter == filter;
   }

   private void selectFilter(EffectFilter filter) {
      this.activeFilter = filter;
      this.filterDropdownOpen = false;
      this.refreshFilteredMods();
   }

   private boolean isScopeControlArea(double mouseX, double mouseY) {
      // scopeButton is dereferenced without a check, so it must be created before any input
      // reaches this method.
      if (isWithin(mouseX, mouseY, this.scopeButton.method_46426(), this.scopeButton.method_46427(), this.scopeButton.method_25368(),
            this.scopeButton.method_25364())) {
         return true;
      }
      return this.scopeDropdownOpen && this.isScopeDropdownArea(mouseX, mouseY);
   }

   private boolean isScopeDropdownArea(double mouseX, double mouseY) {
      // The dropdown only takes input while this flag on the button is set. renderScopeDropdown
      // skips drawing under the same condition, so an undrawn dropdown never catches clicks.
      if (this.scopeDropdownOpen && this.scopeButton.field_22764) {
         return isWithin(mouseX, mouseY, this.scopeButton.method_46426(),
               this.scopeButton.method_46427() + this.scopeButton.method_25364(), this.scopeButton.method_25368(),
               McmModService.ConfigScope.values().length * 18);
      }
      return false;
   }

   private McmModService.ConfigScope scopeAt(double mouseX, double mouseY) {
      if (!this.isScopeDropdownArea(mouseX, mouseY)) {
         return null;
      }
      // Rows start directly under the scope button and are 18px each, matching
      // renderScopeDropdown.
      int index = (int) ((mouseY - (this.scopeButton.method_46427() + this.scopeButton.method_25364())) / 18.0);
      McmModService.ConfigScope[] scopes = McmModService.ConfigScope.values();
      return index >= 0 && index < scopes.length ? scopes[index] : null;
   }

   private void selectScope(McmModService.ConfigScope scope) {
      Mcm.setConfigScope(scope);
      this.scopeDropdownOpen = false;
      // Scroll offset and file index are reset before the refresh, so the rebuilt pane is built
      // from the first file and the top.
      this.quickScrollOffset = 0;
      this.fileIndex = 0;
      this.refreshLocalizedWidgets();
      this.refreshRightPane();
   }

   private void renderFilterDropdown(class_332 guiGraphics, int mouseX, int mouseY) {
      int dropdownTop = 68;
      int dropdownBottom = dropdownTop + this.availableFilters.size() * 18;
      McmScreenUtil.renderDropdownBackground(guiGraphics, this.filterX, dropdownTop, this.filterX + this.filterWidth, dropdownBottom);

      for (int index = 0; index < this.availableFilters.size(); index++) {
         EffectFilter filter = this.availableFilters.get(index);
         int rowTop = dropdownTop + index * 18;
         boolean hovered = isWithin(mouseX, mouseY, this.filterX, rowTop, this.filterWidth, 18);
         // The active filter gets the full selected colour, a hovered row the same colour at alpha
         // 170 of 255, and other rows a fixed background.
         int background = filter == this.activeFilter ? Mcm.selectedModColor()
               : (hovered ? this.withAlpha(Mcm.selectedModColor(), 170) : -16449021);
         McmScreenUtil.renderDropdownRowBackground(guiGraphics, this.filterX + 1, rowTop, this.filterX + this.filterWidth - 1,
               rowTop + 18, background, index == 0, index == this.availableFilters.size() - 1);
         guiGraphics.method_27535(this.field_22793, this.filterOptionLabel(filter), this.filterX + 4, rowTop + 5, Mcm.textColor());
      }
   }

   private void renderScopeDropdown(class_332 guiGraphics, int mouseX, int mouseY) {
      if (!this.scopeButton.field_22764) {
         return;
      }
      int x = this.scopeButton.method_46426();
      int y = this.scopeButton.method_46427() + this.scopeButton.method_25364();
      int width = this.scopeButton.method_25368();
      McmModService.ConfigScope[] scopes = McmModService.ConfigScope.values();
      int bottom = y + scopes.length * 18;
      McmScreenUtil.renderDropdownBackground(guiGraphics, x, y, x + width, bottom);

      for (int index = 0; index < scopes.length; index++) {
         McmModService.ConfigScope scope = scopes[index];
         int rowTop = y + index * 18;
         boolean hovered = isWithin(mouseX, mouseY, x, rowTop, width, 18);
         boolean selected = scope == Mcm.configScope();
         int background = selected ? Mcm.selectedModColor()
               : (hovered ? this.withAlpha(Mcm.selectedModColor(), 170) : -16449021);
         String prefix = selected ? "> " : "  ";
         McmScreenUtil.renderDropdownRowBackground(guiGraphics, x + 1, rowTop, x + width - 1, rowTop + 18,
               background, index == 0, index == scopes.length - 1);
         guiGraphics.method_27535(this.field_22793,
               white(class_2561.method_43470(prefix + McmModService.scopeLabel(scope))), x + 4, rowTop + 5,
               Mcm.textColor());
      }
   }

   private boolean isReservedMod(McmModService.DiscoveredMod mod) {
      // Requires the whole author line to equal the name, ignoring case. A line listing several
      // authors does not match.
      return "ExampleAuthor".equalsIgnoreCase(mod.authorLine());
   }

   /**
    * Ranges are half-open. A point on the boundary between two 18px rows belongs only to the lower
    * one.
    */
   private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
      return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
   }

   @Environment(EnvType.CLIENT)
   private static enum ViewMode {
      QUICK,
      INFO,
      TEXT
   }

   @Environment(EnvType.CLIENT)
   private static enum InfoPaneMode {
      DESCRIPTION,
      CHANGELOG
   }

   @Environment(EnvType.CLIENT)
   private static enum UpdateSource {
      NONE,
      MODRINTH,
      CURSEFORGE
   }

   @Environment(EnvType.CLIENT)
   private record SourceLink(String label, String url) {
   }

   @Environment(EnvType.CLIENT)
   private static enum ColorTarget {
      BORDER("mcm.settings.color.border"),
      BUTTON("mcm.settings.color.button"),
      BACKGROUND("mcm.settings.color.background"),
      SCROLLBAR("mcm.settings.color.scrollbar"),
      TEXT("mcm.settings.color.text"),
      SELECTED_MOD("mcm.settings.color.selected_mod");

      private final String key;

      private ColorTarget(String key) {
         this.key = key;
      }

      class_2561 label() {
         return McmI18n.component(this.key);
      }
   }

   @Environment(EnvType.CLIENT)
   private static enum EffectFilter {
      RESERVED("mcm.filter.effect.reserved"),
      ALL("mcm.filter.effect.all"),
      CLIENT("mcm.filter.effect.client", "client", "utility", "helper", "menu", "browser", "config", "qol", "quality of life"),
      SOUND("mcm.filter.effect.sound", "sound", "audio", "music", "voice", "subtitle", "notification sound"),
      HUD(
         "mcm.filter.effect.hud",
         "hud",
         "ui",
         "gui",
         "chat",
         "overlay",
         "tooltip",
         "inventory",
         "status",
         "waypoint",
         "minimap"
      ),
      GRAPHICS(
         "mcm.filter.effect.graphics",
         "graphic",
         "graphics",
         "visual",
         "visuals",
         "render",
         "renderer",
         "shader",
         "texture",
         "textures",
         "model",
         "models",
         "animation",
         "lighting",
         "particle",
         "contrail",
         "voxy"
      ),
      GAMEPLAY(
         "mcm.filter.effect.gameplay",
         "gameplay",
         "combat",
         "quest",
         "difficulty",
         "rpg",
         "progression",
         "skill",
         "farming",
         "movement",
         "survival",
         "mechanic"
      ),
      MOBS(
         "mcm.filter.effect.mobs",
         "mob",
         "mobs",
         "entity",
         "entities",
         "creature",
         "creatures",
         "villager",
         "villagers",
         "animal",
         "animals",
         "monster",
         "spawn"
      ),
      TOOLS("mcm.filter.effect.tools", "tool", "tools", "wrench", "hammer", "pickaxe", "shovel", "axe", "hoe", "mining", "builder", "construction"),
      ITEMS(
         "mcm.filter.effect.items",
         "item",
         "items",
         "weapon",
         "weapons",
         "armor",
         "loot",
         "trinket",
         "recipe",
         "crafting",
         "food"
      ),
      WORLD(
         "mcm.filter.effect.world",
         "world",
         "biome",
         "biomes",
         "terrain",
         "dimension",
         "dimensions",
         "structure",
         "structures",
         "generation",
         "chunk",
         "chunks",
         "ore",
         "ores",
         "cave"
      ),
      PERFORMANCE(
         "mcm.filter.effect.performance",
         "performance",
         "optimize",
         "optimization",
         "fps",
         "frame rate",
         "lag",
         "memory",
         "cache",
         "fast",
         "culling",
         "sodium",
         "lithium",
         "starlight",
         "ferrite"
      ),
      OTHER("mcm.filter.effect.other"),
      DEPENDENCIES("mcm.filter.effect.dependencies"),
      LOADED("mcm.filter.effect.loaded");

      private final String key;
      private final String[] keywords;

      public class_2561 label() {
         return McmI18n.component(this.key);
      }

      /**
       * displayOrder puts ALL first and RESERVED between PERFORMANCE and OTHER. orderedValues
       * lists RESERVED first instead.
       */
      public int displayOrder() {
         return switch (this) {
            case RESERVED -> 10;
            case ALL -> -1;
            case CLIENT -> 0;
            case SOUND -> 1;
            case HUD -> 2;
            case GRAPHICS -> 3;
            case GAMEPLAY -> 4;
            case MOBS -> 5;
            case TOOLS -> 6;
            case ITEMS -> 7;
            case WORLD -> 8;
            case PERFORMANCE -> 9;
            case OTHER -> 11;
            case DEPENDENCIES -> 12;
            case LOADED -> 13;
         };
      }

      public static List<EffectFilter> orderedValues() {
         return List.of(
                  RESERVED, ALL, CLIENT, SOUND, HUD, GRAPHICS, GAMEPLAY, MOBS, TOOLS, ITEMS, WORLD, PERFORMANCE, OTHER, DEPENDENCIES, LOADED
               );
      }

      private EffectFilter(final String key, final String... keywords) {
         this.key = key;
         this.keywords = keywords;
      }

      /**
       * Keywords match as plain substrings, not whole words. For example, "ore" also matches
       * inside "more", and "axe" inside "pickaxe". Each keyword counts once, however often it
       * occurs.
       */
      private int score(String normalizedText) {
         int score = 0;

         for (String keyword : this.keywords) {
            if (normalizedText.contains(keyword)) {
               // Multi-word keywords count double
               score += keyword.indexOf(32) >= 0 ? 2 : 1;
            }
         }

         return score;
      }

      /**
       * Classification runs in a fixed order: dependency addons first, then non-editable mods as
       * LOADED, then the hard-coded graphics phrases, then SOUND, then CLIENT, then keyword
       * scoring. An earlier match wins even if a later filter would score higher.
       */
      private static EffectFilter classify(McmModService.DiscoveredMod mod) {
         if (mod.isDependencyAddon()) {
            return DEPENDENCIES;
         } else if (!mod.isEditable()) {
            return LOADED;
         } else {
            String normalizedText = normalize(mod);
            String modId = mod.modId().toLowerCase(Locale.ROOT);
            // These phrases force GRAPHICS ahead of the SOUND and CLIENT checks. Without them, a
            // mod with a config file or a "menu" mention would land in CLIENT first.
            // "damageindicator" catches text written without a separator.
            if (modId.contains("voxy")
               || normalizedText.contains("elytra contrails")
               || normalizedText.contains("contrail")
               || normalizedText.contains("damage indicator")
               || normalizedText.contains("damageindicator")
               || normalizedText.contains("damage numbers")
               || normalizedText.contains("entity texture features")
               || normalizedText.contains("entity model features")) {
               return GRAPHICS;
            } else if (containsAny(normalizedText, SOUND.keywords)) {
               return SOUND;
            } else if (containsAny(normalizedText, CLIENT.keywords)) {
               return CLIENT;
            } else {
               EffectFilter bestMatch = OTHER;
               int bestScore = 0;

               // Only a strictly higher score replaces the current best, so a tie goes to the
               // filter declared first. A mod scoring 1 for both GRAPHICS and GAMEPLAY ends up as
               // GRAPHICS. RESERVED and DEPENDENCIES have no keywords and always score 0.
               for (EffectFilter filter : values()) {
                  if (filter != ALL && filter != LOADED && filter != CLIENT && filter != SOUND && filter != OTHER) {
                     int score = filter.score(normalizedText);
                     if (score > bestScore) {
                        bestScore = score;
                        bestMatch = filter;
                     }
                  }
               }

               // When nothing scores, the fallback is CLIENT, so the initial OTHER is never
               // returned. OTHER only appears through the getOrDefault lookups for mods that have
               // no entry in modFilters.
               return bestScore > 0 ? bestMatch : CLIENT;
            }
         }
      }

      private static boolean containsAny(String normalizedText, String[] keywords) {
         for (String keyword : keywords) {
            if (normalizedText.contains(keyword)) {
               return true;
            }
         }

         return false;
      }

      private static String normalize(McmModService.DiscoveredMod mod) {
         StringBuilder source = new StringBuilder()
            .append(mod.displayName())
            .append(' ')
            .append(mod.modId())
            .append(' ')
            .append(mod.description())
            .append(' ')
            .append(mod.authorLine());

         // Config file names feed into the text too. "foo-config.json" adds "foo config json",
         // which contains "config". Such a mod is classified CLIENT unless a graphics phrase or a
         // sound keyword matched first.
         for (Path configFile : mod.configFiles()) {
            source.append(' ').append(configFile.getFileName());
         }

         // Lowercases the text, turns every run of non-alphanumeric characters into a single
         // space, and trims. "Elytra-Contrails!" becomes "elytra contrails", so multi-word
         // keywords still match across punctuation. Keywords must therefore be lowercase and use
         // single spaces.
         return source.toString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
      }
   }

   @Environment(EnvType.CLIENT)
   private final class ModListWidget extends class_4280<McmMenuScreen.ModEntry> {
      private ModListWidget() {
         // The list spans y=76 down to 48px above the screen bottom, with 40px rows.
         // renderListChrome and the row height in its content math use the same numbers and must
         // change together.
         super(McmMenuScreen.this.field_22787, 250, McmMenuScreen.this.field_22790 - 76 - 48, 76, 40);
         this.method_46421(20);
      }

      private void refreshEntries() {
         List<McmMenuScreen.ModEntry> entries = new ArrayList<>();

         for (McmModService.DiscoveredMod mod : McmMenuScreen.this.filteredMods) {
            entries.add(McmMenuScreen.this.new ModEntry(mod));
         }

         this.method_25314(entries);
         // The height is recomputed with the same formula whenever entries are rebuilt, so it
         // follows the current screen height.
         this.method_53533(McmMenuScreen.this.field_22790 - 76 - 48);
      }

      public int method_25322() {
         return 238;
      }

      protected int method_65507() {
         return this.method_46426() + 250 - 6;
      }

      protected boolean method_73379() {
         return false;
      }

      protected void method_57713(class_332 guiGraphics) {
      }

      private void renderListChrome(class_332 guiGraphics) {
         int top = 76;
         int bottom = McmMenuScreen.this.field_22790 - 48;
         int left = 22;
         int right = 262;
         guiGraphics.method_25294(left, top - 2, right, top - 1, 1717527659);
         guiGraphics.method_25294(left, bottom + 1, right, bottom + 2, -11512484);
         if (this.method_25340() > 0) {
            // The Math.max(1, ...) guards keep the later divisions from dividing by zero on a tiny
            // screen.
            int viewportHeight = Math.max(1, bottom - top);
            int contentHeight = this.method_25340() * 40;
            if (contentHeight > viewportHeight) {
               int scrollbarX = this.method_65507();
               int scrollbarWidth = 6;
               int maxScroll = Math.max(1, contentHeight - viewportHeight);
               // Scroll is how far method_25337(0) sits above the list top, clamped so it never
               // goes negative.
               int scroll = Math.max(0, top - this.method_25337(0));
               // The thumb is scaled to the visible fraction but never shorter than 28. For
               // example, a 200px viewport with 10 rows of 40px gives content 400, thumb 100,
               // travel 100 and maxScroll 200. A scroll of 100 then puts the thumb 50px below the
               // top.
               int thumbHeight = Math.max(28, viewportHeight * viewportHeight / contentHeight);
               int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
               int thumbTop = top + Math.min(thumbTravel, scroll * thumbTravel / maxScroll);
               guiGraphics.method_25294(scrollbarX - 4, top - 4, scrollbarX + scrollbarWidth + 4, bottom + 4, -16777216);
               McmScreenUtil.renderScrollbar(guiGraphics, scrollbarX - 1, top, scrollbarX + scrollbarWidth, bottom, thumbTop, thumbTop + thumbHeight);
            }
         }
      }
   }

   @Environment(EnvType.CLIENT)
   private final class ModEntry extends class_4280.class_4281<McmMenuScreen.ModEntry> {
      private final McmModService.DiscoveredMod mod;

      private ModEntry(McmModService.DiscoveredMod mod) {
         this.mod = mod;
      }

      public class_2561 method_37006() {
         return class_2561.method_43470(this.mod.displayName());
      }

      @Override
      public void method_25343(class_332 guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
         // Selection compares by modId rather than by object. Entries are recreated on every
         // refresh, and the highlight stays on the same mod.
         boolean selected = McmMenuScreen.this.selectedMod != null && McmMenuScreen.this.selectedMod.modId().equals(this.mod.modId());
         int x = this.method_73380() + 5;
         int y = this.method_73382() + 3;
         int backdrop = selected ? -1610612736 : Integer.MIN_VALUE;
         int rowRight = this.method_73380() + 250 - 16;
         if (selected || hovered) {
            McmScreenUtil.renderDropdownRowBackground(
               guiGraphics,
               this.method_73380() + 2,
               this.method_73382() + 1,
               rowRight,
               this.method_73382() + 40 - 3,
               selected ? McmMenuScreen.this.withAlpha(Mcm.selectedModColor(), 204) : McmMenuScreen.this.withAlpha(Mcm.selectedModColor(), 119),
               true,
               true
            );
            guiGraphics.method_25294(
               this.method_73380() + 2, this.method_73382() + 8, this.method_73380() + 4, this.method_73382() + 40 - 10, selected ? Mcm.scrollbarBorderColor() : Mcm.menuBorderColor()
            );
         }

         McmMenuScreen.this.renderModThumbnail(guiGraphics, x, y, 32, this.mod);
         int textX = x + 32 + 6;
         // The legacy § formatting code in the text sets the name's colour, taking precedence over
         // the colour argument.
         String name = "§4" + this.mod.displayName();
         guiGraphics.method_60649(McmMenuScreen.this.field_22793, class_2561.method_43470(name), textX, y + 1, Mcm.textColor(), backdrop);
         Set<McmMenuScreen.UpdateSource> updateSources = McmMenuScreen.GLOBAL_UPDATE_SOURCES.getOrDefault(this.mod.modId(), Set.of());
         if (!updateSources.isEmpty()) {
            McmMenuScreen.this.renderUpdateMarkers(guiGraphics, rowRight - 10, y + 8, updateSources);
         }

         if (Mcm.showModIdsInList()) {
            String tag = McmMenuScreen.this.tagLabel(this.mod);
            McmMenuScreen.this.renderTag(guiGraphics, tag, textX, y + 16, McmMenuScreen.this.tagColors(this.mod));
            guiGraphics.method_60649(
               McmMenuScreen.this.field_22793,
               McmMenuScreen.white(class_2561.method_43470(this.mod.modId() + "  " + this.mod.version())),
               textX + McmMenuScreen.this.tagWidth(tag) + 6,
               y + 17,
               13161184,
               backdrop
            );
         } else {
            // With mod ids hidden, the tag sits next to the name but no further right than 64px
            // from the row edge.
            McmMenuScreen.this.renderTag(
               guiGraphics, McmMenuScreen.this.tagLabel(this.mod), Math.min(textX + 6, rowRight - 64), y + 17, McmMenuScreen.this.tagColors(this.mod)
            );
         }
      }

      public boolean method_25402(class_11909 event, boolean dblClick) {
         int iconX = this.method_73380() + 5;
         int iconY = this.method_73382() + 3;
         // Clicking the thumbnail opens the mod's page instead of selecting it
         if (McmMenuScreen.isWithin(event.comp_4798(), event.comp_4799(), iconX, iconY, 32, 32)) {
            String modrinthUrl = McmMenuScreen.this.resolvedModrinthUrl(this.mod);
            String curseForgeUrl = McmMenuScreen.this.resolvedCurseForgeUrl(this.mod);
            // The order is the Modrinth URL, then CurseForge, then the mod's website, skipping
            // blank values. Both resolved URLs must be non-null because isBlank is called on them.
            // The click is consumed without changing the selection.
            McmMenuScreen.this.openExternalUrl(!modrinthUrl.isBlank() ? modrinthUrl : (!curseForgeUrl.isBlank() ? curseForgeUrl : this.mod.websiteUrl()));
            return true;
         } else {
            // The list's own selection is updated before the screen's selectedMod, so both point
            // at this entry.
            McmMenuScreen.this.modListWidget.method_25313(this);
            McmMenuScreen.this.setSelectedMod(this.mod);
            return true;
         }
      }
   }

   private static class_2561 white(class_2561 component) {
      return component.method_27661().method_27692(class_124.field_1068);
   }
}
