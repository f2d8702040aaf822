package org.nordatec.mcm.client.gui;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7529;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;

@Environment(EnvType.CLIENT)
public class McmMenuScreen extends class_437 {
	private static final Duration UPDATE_REQUEST_TIMEOUT = Duration.ofSeconds(7L);
	private static final HttpClient UPDATE_CLIENT = HttpClient.newBuilder()
			.connectTimeout(McmMenuScreen.UPDATE_CONNECT_TIMEOUT)
			.followRedirects(HttpClient.Redirect.NORMAL)
			.build();

	private static final Map<String, String> MODRINTH_CHANGELOGS = new ConcurrentHashMap<>();
	private static final Set<String> MODRINTH_CHANGELOG_REQUESTS = ConcurrentHashMap.newKeySet();
	private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<[^>]+>");

	private final List<McmModService.DiscoveredMod> allMods = new ArrayList<>();
	private final List<EffectFilter> availableFilters = new ArrayList<>();
	private final Map<EffectFilter, Integer> filterCounts = new EnumMap<>(EffectFilter.class);
	private final Map<String, EffectFilter> modFilters = new LinkedHashMap<>();
	private final List<class_4185> quickToggleButtons = new ArrayList<>();
	private class_4185 filterButton;
	private McmModService.DiscoveredMod selectedMod;
	private EffectFilter activeFilter = EffectFilter.ALL;
	private boolean filterDropdownOpen;
	private ViewMode viewMode = ViewMode.INFO;

	private class_7529 editor;
	private final List<McmModService.QuickSettingEntry> quickEntries = new ArrayList<>();
	private int quickScrollOffset;
	private int quickChoiceDropdownEntry = -1;
	private int quickVisibleRows = 5;
	private int fileIndex;
	private class_2561 status = class_2561.method_43473();

	@Environment(EnvType.CLIENT)
	private enum ViewMode { QUICK, INFO, TEXT }

	// Fetches the changelog once per mod in the background and caches the result.
	private void requestModrinthChangelog(McmModService.DiscoveredMod mod) {
		// The add() call is the gate. Only the first caller for a mod id starts a fetch, and a
		// stored result, including the failure text, also blocks any later refetch.
		if (mod == null || MODRINTH_CHANGELOGS.containsKey(mod.modId()) || !MODRINTH_CHANGELOG_REQUESTS.add(mod.modId())) {
			return;
		}
		// This runs on the common pool, so network waits stay off the render thread. Results reach
		// the screen only through the concurrent map.
		CompletableFuture.runAsync(() -> {
			try {
				// The "mcm" mod goes straight to CurseForge. Other mods try every Modrinth
				// candidate first and fall back to CurseForge only if all of them come back blank.
				String changelog = isMcmMod(mod) ? fetchCurseForgeChangelog(mod) : fetchFirstModrinthChangelog(mod);
				if (changelog.isBlank() && !isMcmMod(mod)) {
					changelog = fetchCurseForgeChangelog(mod);
				}
				// A blank result is stored as the translated "no changelog" text, so a finished
				// lookup always caches a non-empty value.
				MODRINTH_CHANGELOGS.put(mod.modId(), changelog.isBlank() ? McmI18n.translate("mcm.info.no_changelog") : changelog);
			} catch (Exception ignored) {
				MODRINTH_CHANGELOGS.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
			}
		});
	}

	private boolean isMcmMod(McmModService.DiscoveredMod mod) {
		return mod != null && "mcm".equals(mod.modId());
	}

	private List<String> modrinthLookupCandidates(McmModService.DiscoveredMod mod) {
		// The LinkedHashSet keeps insertion order and drops duplicates, so candidates are tried by
		// priority. For "Tree Helper Mod" the candidates are "Tree Helper Mod", "tree-helper-mod",
		// "Tree Helper" and "tree-helper".
		LinkedHashSet<String> candidates = new LinkedHashSet<>();
		addLookupCandidate(candidates, mod.updateLookup());
		addLookupCandidate(candidates, mod.modId());
		addLookupCandidate(candidates, mod.displayName());
		addLookupCandidate(candidates, mod.displayName().replace(" ", "-").toLowerCase(Locale.ROOT));
		if (mod.displayName().toLowerCase(Locale.ROOT).endsWith(" mod")) {
			// Subtracting 4 strips " mod", a space plus three letters. The endsWith check
			// guarantees those four characters exist.
			String withoutModSuffix = mod.displayName().substring(0, mod.displayName().length() - 4).trim();
			addLookupCandidate(candidates, withoutModSuffix);
			addLookupCandidate(candidates, withoutModSuffix.replace(" ", "-").toLowerCase(Locale.ROOT));
		}
		return List.copyOf(candidates);
	}

	/**
	 * Null, blank and "kommt bald" values are skipped, ignoring case and surrounding spaces.
	 * Values are stored trimmed, so " x " and "x" collapse into one candidate.
	 */
	private void addLookupCandidate(LinkedHashSet<String> candidates, String value) {
		if (value != null && !value.isBlank() && !"kommt bald".equalsIgnoreCase(value.trim())) {
			candidates.add(value.trim());
		}
	}

	/**
	 * Returns the first non-blank description, or "" when every candidate fails. An exception from
	 * one candidate ends the loop and propagates.
	 */
	private String fetchFirstModrinthDescription(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
		for (String lookup : modrinthLookupCandidates(mod)) {
			String description = fetchVerifiedModrinthDescription(mod, lookup);
			if (!description.isBlank()) return description;
		}
		return "";
	}

	private String fetchFirstModrinthChangelog(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
		for (String lookup : modrinthLookupCandidates(mod)) {
			String changelog = fetchVerifiedModrinthChangelog(mod, lookup);
			if (!changelog.isBlank()) return changelog;
		}
		return "";
	}

	private String fetchVerifiedModrinthDescription(McmModService.DiscoveredMod mod, String lookup) throws IOException, InterruptedException {
		JsonElement project = fetchVerifiedModrinthProject(mod, lookup);
		if (!project.isJsonObject()) return "";
		jsonString(project, "slug");
		cacheModrinthPageLink(mod, project);
		JsonElement body = project.getAsJsonObject().get("body");
		// The full project body is preferred over the short description.
		if (body != null && body.isJsonPrimitive() && !body.getAsString().isBlank()) {
			return simplifyMarkdown(body.getAsString());
		}
		JsonElement description = project.getAsJsonObject().get("description");
		return description != null && description.isJsonPrimitive() ? simplifyMarkdown(description.getAsString()) : "";
	}

	private String fetchVerifiedModrinthChangelog(McmModService.DiscoveredMod mod, String lookup) throws IOException, InterruptedException {
		JsonElement project = fetchVerifiedModrinthProject(mod, lookup);
		if (!project.isJsonObject()) return "";
		String slug = jsonString(project, "slug");
		// Without a slug there is nothing to query the changelog with.
		if (slug.isBlank()) return "";
		cacheModrinthPageLink(mod, project);
		return fetchModrinthChangelog(slug);
	}

	private String fetchCurseForgeDescription(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
		// Only verified CurseForge links with a non-blank URL are fetched.
		if (mod == null || !mod.curseForgeVerified() || mod.curseForgeUrl().isBlank()) return "";
		String html = fetchCurseForgePage(mod.curseForgeUrl());
		// The page must pass the compatibility check for this mod before its metadata is used.
		if (html.isBlank() || !isCurseForgePageCompatible(mod.curseForgeUrl(), html, mod)) return "";
		String description = firstHtmlMeta(html, "description");
		if (description.isBlank()) description = firstHtmlMeta(html, "og:description");
		return simplifyHtml(description);
	}

	private String fetchCurseForgeChangelog(McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
		if (mod == null || !mod.curseForgeVerified() || mod.curseForgeUrl().isBlank()) return "";
		String filesHtml = fetchCurseForgePage(normalizeCurseForgeFilesUrl(mod.curseForgeUrl()));
		if (filesHtml.isBlank() || !isCurseForgePageCompatible(mod.curseForgeUrl(), filesHtml, mod)) return "";
		// Anchors linking to /files/<digits> are tried in page order, each with its own request,
		// until one yields non-blank text. Many links can therefore mean many sequential requests,
		// each bounded by the request timeout.
		Matcher linkMatcher = Pattern.compile("(?is)<a[^>]+href=[\"']([^\"']*/files/\\d+[^\"']*)[\"'][^>]*>").matcher(filesHtml);
		while (linkMatcher.find()) {
			String fileUrl = absoluteCurseForgeUrl(linkMatcher.group(1));
			String fileHtml = fetchCurseForgePage(fileUrl);
			String changelog = firstHtmlMeta(fileHtml, "description");
			// Without a description meta tag, the text is taken from the first case-insensitive
			// "changelog" and up to 3000 following characters; tags are stripped afterwards.
			if (changelog.isBlank()) changelog = extractCurseForgeSection(fileHtml, "changelog");
			changelog = simplifyHtml(changelog);
			if (!changelog.isBlank()) return changelog;
		}
		return "";
	}

	private String fetchCurseForgePage(String url) throws IOException, InterruptedException {
		// A null, blank or "kommt bald" URL returns "" without sending any request.
		if (url == null || url.isBlank() || "kommt bald".equalsIgnoreCase(url)) return "";
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.timeout(UPDATE_REQUEST_TIMEOUT)
				.header("User-Agent", "MCM/mcm")
				.header("Accept", "text/html,application/xhtml+xml")
				.GET()
				.build();
		HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
		// Redirects are followed by the client first. Any final status outside 200–299 becomes "",
		// so callers treat it like a missing page.
		return response.statusCode() >= 200 && response.statusCode() < 300 ? response.body() : "";
	}

	private String firstHtmlMeta(String html, String name) {
		if (html == null || html.isBlank()) return "";
		String quotedName = Pattern.quote(name);
		// This matches pages where the name or property attribute comes before content. The second
		// pattern covers the reverse attribute order.
		Matcher matcher = Pattern.compile("(?is)<meta\\s+[^>]*(?:name|property)=[\"']" + quotedName + "[\"'][^>]*content=[\"']([^\"']*)[\"'][^>]*>").matcher(html);
		if (matcher.find()) return decodeCurseForgeText(matcher.group(1));
		matcher = Pattern.compile("(?is)<meta\\s+[^>]*content=[\"']([^\"']*)[\"'][^>]*(?:name|property)=[\"']" + quotedName + "[\"'][^>]*>").matcher(html);
		return matcher.find() ? decodeCurseForgeText(matcher.group(1)) : "";
	}

	private String extractCurseForgeSection(String html, String sectionName) {
		// The (?s) flag lets the dot span newlines, so the section can cross lines.
		Matcher matcher = Pattern.compile("(?is)" + Pattern.quote(sectionName) + ".{0,3000}").matcher(html == null ? "" : html);
		return matcher.find() ? matcher.group() : "";
	}

	private String absoluteCurseForgeUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) return url;
		// Relative hrefs get the site root prefixed, and a path without a leading slash gains one.
		return "https://www.curseforge.com" + (url.startsWith("/") ? url : "/" + url);
	}

	private String simplifyHtml(String text) {
		// Tags become spaces before decoding, so words on either side do not merge. Whitespace
		// runs are collapsed at the end.
		return decodeCurseForgeText(HTML_TAG_PATTERN.matcher(text == null ? "" : text).replaceAll(" "))
				.replace("&quot;", "\"")
				.replace("&#39;", "'")
				.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replaceAll("\\s+", " ")
				.trim();
	}

	private static class_2561 settingToggleLabel(boolean value) {
		return white(value ? McmI18n.component("mcm.value.on") : McmI18n.component("mcm.value.off"));
	}

	private void loadCurrentFile() {
		// Loading happens only in TEXT view, with the editor enabled and config files present in
		// the current scope.
		if (selectedMod == null || !Mcm.advancedEditorEnabled() || !selectedMod.hasConfigFiles(Mcm.configScope()) || viewMode != ViewMode.TEXT) return;
		try {
			editor.method_44400(McmModService.loadEditorContent(currentFile()));
			status = class_2561.method_43473();
		} catch (IOException exception) {
			status = McmI18n.component("mcm.editor.load_failed", exception.getClass().getSimpleName());
		}
		updateFooterButtons();
	}

	private void saveCurrentFile() {
		if (selectedMod == null || !Mcm.advancedEditorEnabled() || !selectedMod.hasConfigFiles(Mcm.configScope()) || viewMode != ViewMode.TEXT) return;
		try {
			McmModService.writeConfigFile(currentFile(), editor.method_44405());
			// The editor is reloaded from disk after the write so it shows the saved content.
			// Quick entries are then reloaded so both views match.
			editor.method_44400(McmModService.loadEditorContent(currentFile()));
			reloadQuickEntries(McmI18n.component("mcm.editor.saved"));
		} catch (IOException exception) {
			status = McmI18n.component("mcm.editor.save_failed", exception.getClass().getSimpleName());
		}
	}

	private Path currentFile() {
		return scopedConfigFiles().get(fileIndex);
	}

	private class_2561 currentFileLabel() {
		if (selectedMod == null || !Mcm.advancedEditorEnabled() || !selectedMod.hasConfigFiles(Mcm.configScope())) return McmI18n.component("mcm.editor.no_files");
		// fileIndex is zero-based, but the label is one-based: index 0 of 3 files shows "[1/3]".
		return class_2561.method_43470(currentFile().getFileName() + " [" + (fileIndex + 1) + "/" + scopedConfigFiles().size() + "]");
	}

	private void renderTextEditorLegend(class_332 guiGraphics, int rightX) {
		if (selectedMod == null || !Mcm.advancedEditorEnabled() || !selectedMod.hasConfigFiles(Mcm.configScope())) return;
		int y = 146;
		guiGraphics.method_60649(field_22793, white(McmI18n.component("mcm.editor.syntax", McmModService.editorSyntaxLabel(currentFile()))), rightX, y, 16777215, Integer.MIN_VALUE);
		guiGraphics.method_60649(field_22793, white(McmI18n.component("mcm.editor.lines", McmModService.lineCount(editor.method_44405()))), rightX + 150, y, 16777215, Integer.MIN_VALUE);
		guiGraphics.method_27535(field_22793, white(McmI18n.component("mcm.editor.hint")), rightX, y + 12, 13619151);
		guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.section"), rightX, y + 24, 6740463);
		guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.boolean"), rightX + 90, y + 24, 8370431);
		guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.number"), rightX + 178, y + 24, 16039797);
		guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.string"), rightX + 256, y + 24, 10936878);
		guiGraphics.method_27535(field_22793, McmI18n.component("mcm.editor.legend.comment"), rightX + 358, y + 24, 10265519);
	}

	private int quickRowHeight() {
		return Mcm.quickSettingRowHeight();
	}

	private int quickVisibleRows() {
		// The list starts at y 178 and leaves 56 px for the footer. With height 480 and rows of
		// 24, that gives 246 / 24 = 10 rows, and never fewer than 3.
		int availableHeight = Math.max(quickRowHeight(), field_22790 - 178 - 56);
		return Math.max(3, availableHeight / quickRowHeight());
	}

	private int quickListBottom() {
		return 178 + quickVisibleRows * quickRowHeight();
	}

	private int maxQuickScrollOffset() {
		// With 12 entries and 5 visible rows, the largest offset is 7.
		return Math.max(0, quickEntries.size() - quickVisibleRows);
	}

	private void clampQuickScrollOffset() {
		quickScrollOffset = Math.max(0, Math.min(quickScrollOffset, maxQuickScrollOffset()));
	}

	private boolean isQuickListArea(double mouseX, double mouseY) {
		int rightX = 296;
		int rightWidth = field_22789 - rightX - 20;
		return isWithin(mouseX, mouseY, rightX - 8, 170, rightWidth + 8, quickVisibleRows() * quickRowHeight() + 16);
	}

	private void renderQuickScrollbar(class_332 guiGraphics, int x, int top, int bottom) {
		if (quickEntries.size() <= quickVisibleRows) return;
		int viewportHeight = Math.max(1, bottom - top);
		int contentHeight = Math.max(1, quickEntries.size() * quickRowHeight());
		// The floor of 1 keeps the thumbTop division defined.
		int maxScroll = Math.max(1, maxQuickScrollOffset());
		// The thumb scales with viewport/content and is at least 24 px. A 120 px viewport over 480
		// px of content gives 30.
		int thumbHeight = Math.max(24, viewportHeight * viewportHeight / contentHeight);
		int thumbTravel = Math.max(1, viewportHeight - thumbHeight);
		// With offset 3 of 7 and a travel of 90, the thumb sits 38 px below the top.
		int thumbTop = top + Math.min(thumbTravel, quickScrollOffset * thumbTravel / maxScroll);
		McmScreenUtil.renderScrollbar(guiGraphics, x, top, x + 7, bottom, thumbTop, thumbTop + thumbHeight);
	}

	private void renderTextEditorScrollbar(class_332 guiGraphics, int rightX, int rightWidth) {
		if (viewMode != ViewMode.TEXT || editor == null || !editor.field_22764) return;
		int top = 182;
		int bottom = field_22790 - 48;
		int x = rightX + rightWidth - 13;
		int height = Math.max(1, bottom - top);
		int lineCount = Math.max(1, McmModService.lineCount(editor.method_44405()));
		int visibleLines = Math.max(1, height / 10);
		// This assumes 10 px per line. The thumb fills the whole track when every line fits.
		int thumbHeight = lineCount <= visibleLines ? height : Math.max(28, height * visibleLines / lineCount);
		guiGraphics.method_25294(x - 4, top - 4, x + 16, bottom + 4, 0xFF000000);
		McmScreenUtil.renderScrollbar(guiGraphics, x + 4, top, x + 11, bottom, top, top + Math.min(height, thumbHeight));
	}

	private void renderQuickChoiceDropdown(class_332 guiGraphics, int mouseX, int mouseY) {
		if (viewMode != ViewMode.QUICK || quickChoiceDropdownEntry < 0 || quickChoiceDropdownEntry >= quickEntries.size()) return;
		// The dropdown is tied to a visible row. If that row has scrolled out of view, the
		// dropdown closes.
		int row = quickChoiceDropdownEntry - quickScrollOffset;
		if (row < 0 || row >= quickToggleButtons.size()) {
			quickChoiceDropdownEntry = -1;
			return;
		}
		class_4185 button = quickToggleButtons.get(row);
		if (!button.field_22764) return;
		McmModService.QuickSettingEntry entry = quickEntries.get(quickChoiceDropdownEntry);
		List<String> choices = entry.choices();
		if (choices.isEmpty()) return;

		int x = button.method_46426();
		int y = button.method_46427() + button.method_25364() + 2;
		int width = button.method_25368();
		int rowHeight = 18;
		int height = choices.size() * rowHeight;
		McmScreenUtil.renderDropdownBackground(guiGraphics, x, y, x + width, y + height);

		for (int index = 0; index < choices.size(); index++) {
			int rowY = y + index * rowHeight;
			String choice = choices.get(index);
			boolean selected = choice.equals(entry.value());
			boolean hovered = isWithin(mouseX, mouseY, x, rowY, width, rowHeight);
			int background = selected
					? Mcm.selectedModColor()
					: hovered ? withAlpha(Mcm.selectedModColor(), 170) : -16_449_021;
			McmScreenUtil.renderDropdownRowBackground(
					guiGraphics,
					x + 1,
					rowY,
					x + width - 1,
					rowY + rowHeight,
					background,
					index == 0,
					index == choices.size() - 1
			);
			guiGraphics.method_60649(field_22793, white(class_2561.method_43470(McmScreenUtil.fitText(entry.displayChoice(choice), width - 10))), x + 5, rowY + 5, Mcm.textColor(), Integer.MIN_VALUE);
		}
	}

	private boolean handleQuickChoiceDropdownClick(double mouseX, double mouseY) {
		if (viewMode != ViewMode.QUICK || quickChoiceDropdownEntry < 0 || quickChoiceDropdownEntry >= quickEntries.size()) return false;
		int row = quickChoiceDropdownEntry - quickScrollOffset;
		if (row < 0 || row >= quickToggleButtons.size()) {
			quickChoiceDropdownEntry = -1;
			return false;
		}
		class_4185 button = quickToggleButtons.get(row);
		int x = button.method_46426();
		int y = button.method_46427() + button.method_25364() + 2;
		int width = button.method_25368();
		int rowHeight = 18;
		McmModService.QuickSettingEntry entry = quickEntries.get(quickChoiceDropdownEntry);
		List<String> choices = entry.choices();
		int height = choices.size() * rowHeight;

		if (isWithin(mouseX, mouseY, x, y, width, height)) {
			// The option comes from the y offset: 40 px below the list top gives index 2 with 18
			// px rows.
			int optionIndex = (int) ((mouseY - y) / rowHeight);
			if (optionIndex >= 0 && optionIndex < choices.size()) {
				applyQuickChoice(entry, choices.get(optionIndex));
			}
			// A click inside the list is consumed even when it lands on no option.
			return true;
		}

		// A click outside both the list and its owning button closes the dropdown. A click on the
		// button leaves it open here.
		if (!isWithin(mouseX, mouseY, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())) {
			quickChoiceDropdownEntry = -1;
			refreshQuickControls();
		}
		return false;
	}

	private void applyQuickChoice(McmModService.QuickSettingEntry entry, String value) {
		try {
			// The flag is read before the value is applied, so the decision uses the entry's state
			// at click time.
			boolean reloadUi = entry.reloadsUi();
			entry.applyValue(value);
			quickChoiceDropdownEntry = -1;
			reloadQuickEntries(McmI18n.component("mcm.quick.applied"));
			if (reloadUi) reloadLocalizedData();
		} catch (IOException exception) {
			// The dropdown also closes when applying fails.
			quickChoiceDropdownEntry = -1;
			status = McmI18n.component("mcm.quick.apply_failed", exception.getClass().getSimpleName());
			refreshQuickControls();
		}
	}

	private List<Path> scopedConfigFiles() {
		return selectedMod == null ? List.of() : selectedMod.configFiles(Mcm.configScope());
	}

	/**
	 * Counts are rebuilt from scratch, and every filter except ALL starts at 0.
	 */
	private void rebuildAvailableFilters() {
		availableFilters.clear();
		filterCounts.clear();
		modFilters.clear();
		for (EffectFilter filter : EffectFilter.orderedValues()) {
			if (filter == EffectFilter.ALL) continue;
			filterCounts.put(filter, 0);
		}
		for (McmModService.DiscoveredMod mod : allMods) {
			EffectFilter filter = EffectFilter.classify(mod);
			modFilters.put(mod.modId(), filter);
			filterCounts.put(filter, filterCounts.getOrDefault(filter, 0) + 1);
			// A reserved mod is counted twice: once under its classified filter and once under
			// RESERVED.
			if (isReservedMod(mod)) filterCounts.put(EffectFilter.RESERVED, filterCounts.getOrDefault(EffectFilter.RESERVED, 0) + 1);
		}
		for (EffectFilter filter : EffectFilter.orderedValues()) {
			if (filter == EffectFilter.ALL) {
				availableFilters.add(filter);
				continue;
			}
			// ALL is always offered. Other filters are offered only when at least one mod counts
			// toward them.
			if (filterCounts.getOrDefault(filter, 0) > 0) availableFilters.add(filter);
		}
		// An active filter that no longer has any mods falls back to ALL.
		if (!availableFilters.contains(activeFilter)) activeFilter = EffectFilter.ALL;
	}

	private void refreshFilterButton() {
		filterButton.method_25355(filterButtonLabel());
	}

	private class_2561 filterButtonLabel() {
		return white(class_2561.method_43473()
				.method_10852(McmI18n.component("mcm.filter.dropdown"))
				.method_10852(class_2561.method_43470(": "))
				.method_10852(filterText(activeFilter))
				.method_10852(class_2561.method_43470(filterDropdownOpen ? " ^" : " v")));
	}

	private class_2561 filterOptionLabel(EffectFilter filter) {
		// Both prefixes are two characters wide, so option labels stay aligned.
		String prefix = filter == activeFilter ? "> " : "  ";
		return white(class_2561.method_43470(prefix).method_10852(filterText(filter)));
	}
}
