package org.nordatec.mcm.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;

@Environment(EnvType.CLIENT)
public class McmMenuScreen extends class_437 {
    /**
     * The timeout applies per HTTP request. One Modrinth lookup can chain project, members, search
     * and version requests, so a whole check can take several times this long.
     */
    private static final Duration UPDATE_REQUEST_TIMEOUT = Duration.ofSeconds(7);
    /**
     * NORMAL follows redirects except from HTTPS to HTTP.
     */
    private static final HttpClient UPDATE_CLIENT = HttpClient.newBuilder()
            .connectTimeout(UPDATE_CONNECT_TIMEOUT)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * These maps are shared by all screen instances and keyed by mod id. They are concurrent
     * because supplyAsync tasks write page links from pool threads. ConcurrentHashMap rejects null
     * keys and values, so a null mod id or label would throw.
     */
    private static final Map<String, String> GLOBAL_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_MODRINTH_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_CURSEFORGE_UPDATE_STATES = new ConcurrentHashMap<>();
    private static final Map<String, Set<UpdateSource>> GLOBAL_UPDATE_SOURCES = new ConcurrentHashMap<>();
    private static final Map<String, String> GLOBAL_MODRINTH_PAGE_LINKS = new ConcurrentHashMap<>();
    /**
     * Holds the latest request id per mod. Results carrying any other id are discarded.
     */
    private static final Map<String, Long> UPDATE_REQUEST_IDS = new ConcurrentHashMap<>();

    private void runUpdateCheck(McmModService.DiscoveredMod mod, long requestId) {
        try {
            // Both platform requests run concurrently so Modrinth latency never blocks CurseForge
            // and vice versa. Failure of one platform must not hide an available update on the other.
            CompletableFuture<String> modrinthFuture = CompletableFuture.supplyAsync(() -> fetchLatestModrinthVersionForMod(mod));
            CompletableFuture<String> curseForgeFuture = CompletableFuture.supplyAsync(() -> fetchLatestCurseForgeVersionSafely(mod));
            // join rethrows a supplier failure wrapped in CompletionException. That lands in the
            // catch below and marks both platforms failed.
            String latestModrinth = modrinthFuture.join();
            String latestCurseForge = curseForgeFuture.join();

            boolean modrinthUpdate = isDifferentUpdateVersion(latestModrinth, mod.version());
            boolean curseForgeUpdate = isDifferentUpdateVersion(latestCurseForge, mod.version());
            // Checked after both joins and before any write, so a check superseded by a newer
            // request for the same mod drops its results instead of overwriting fresher ones.
            if (!isCurrentUpdateRequest(mod, requestId)) return;

            // For each platform, a blank version means unavailable; otherwise the label says
            // available or current, with that version.
            GLOBAL_MODRINTH_UPDATE_STATES.put(mod.modId(), latestModrinth.isBlank()
                    ? McmI18n.translate("mcm.update.unavailable")
                    : modrinthUpdate ? McmI18n.translate("mcm.update.available_modrinth", latestModrinth) : McmI18n.translate("mcm.update.current", latestModrinth));
            GLOBAL_CURSEFORGE_UPDATE_STATES.put(mod.modId(), latestCurseForge.isBlank()
                    ? McmI18n.translate("mcm.update.unavailable")
                    : curseForgeUpdate ? McmI18n.translate("mcm.update.available_curseforge", latestCurseForge) : McmI18n.translate("mcm.update.current", latestCurseForge));

            if (modrinthUpdate && curseForgeUpdate) {
                GLOBAL_UPDATE_SOURCES.put(mod.modId(), Set.of(UpdateSource.MODRINTH, UpdateSource.CURSEFORGE));
                GLOBAL_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.available_both", latestModrinth, latestCurseForge));
            } else if (modrinthUpdate) {
                GLOBAL_UPDATE_SOURCES.put(mod.modId(), Set.of(UpdateSource.MODRINTH));
                GLOBAL_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.available_modrinth", latestModrinth));
            } else if (curseForgeUpdate) {
                GLOBAL_UPDATE_SOURCES.put(mod.modId(), Set.of(UpdateSource.CURSEFORGE));
                GLOBAL_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.available_curseforge", latestCurseForge));
            } else {
                // Removing the entry stops a source from an earlier check from surviving once no
                // platform reports an update.
                GLOBAL_UPDATE_SOURCES.remove(mod.modId());
                // Modrinth's version is preferred for the current label, and CurseForge's is used
                // only when Modrinth returned nothing.
                String latest = !latestModrinth.isBlank() ? latestModrinth : latestCurseForge;
                GLOBAL_UPDATE_STATES.put(mod.modId(), latest.isBlank() ? McmI18n.translate("mcm.update.unavailable") : McmI18n.translate("mcm.update.current", latest));
            }
        } catch (Exception ignored) {
            // The failure path also checks for staleness, so an outdated failing request cannot
            // overwrite a newer result.
            if (!isCurrentUpdateRequest(mod, requestId)) return;
            GLOBAL_UPDATE_SOURCES.remove(mod.modId());
            GLOBAL_MODRINTH_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
            GLOBAL_CURSEFORGE_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
            GLOBAL_UPDATE_STATES.put(mod.modId(), McmI18n.translate("mcm.update.failed"));
        }
    }

    private String fetchLatestModrinthVersionForMod(McmModService.DiscoveredMod mod) {
        // Candidates are tried in order. The first that resolves and has a Fabric version wins,
        // and only then is its page link stored. Any other exception moves on to the next
        // candidate.
        for (String lookup : modrinthLookupCandidates(mod)) {
            try {
                String resolved = resolveModrinthProjectSlug(lookup);
                if (resolved.isBlank()) continue;
                String latest = fetchLatestModrinthVersion(resolved, true);
                if (latest.isBlank()) continue;
                GLOBAL_MODRINTH_PAGE_LINKS.put(mod.modId(), "https://modrinth.com/mod/" + resolved);
                return latest;
            } catch (InterruptedException exception) {
                // Catching InterruptedException clears the interrupt flag. Restoring it and
                // returning skips the remaining candidates and leaves the interrupt visible to the
                // caller.
                Thread.currentThread().interrupt();
                return "";
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Every failure becomes "", so a CurseForge error shows as unavailable for that platform
     * instead of sending the whole check into the failure path.
     */
    private String fetchLatestCurseForgeVersionSafely(McmModService.DiscoveredMod mod) {
        try {
            return fetchLatestCurseForgeVersion(mod);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return "";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * A request is current only while UPDATE_REQUEST_IDS holds exactly this id for the mod. With
     * no entry, the id is compared with Long.MIN_VALUE.
     */
    private boolean isCurrentUpdateRequest(McmModService.DiscoveredMod mod, long requestId) {
        return UPDATE_REQUEST_IDS.getOrDefault(mod.modId(), Long.MIN_VALUE) == requestId;
    }

    /**
     * A null mod, or one with neither an update lookup nor a CurseForge URL, has nothing to check.
     */
    private boolean hasUpdateSource(McmModService.DiscoveredMod mod) {
        return mod != null && (!mod.updateLookup().isBlank() || !mod.curseForgeUrl().isBlank());
    }

    /**
     * This is an inequality test, not an ordering. Any mismatch counts as an update, including an
     * older remote version. Blank or null on either side means no update. If normalizing empties
     * either side, the raw strings already differ, so the result is true.
     */
    private boolean isDifferentUpdateVersion(String latestVersion, String installedVersion) {
        if (latestVersion == null || latestVersion.isBlank() || installedVersion == null || installedVersion.isBlank()) return false;
        if (latestVersion.equalsIgnoreCase(installedVersion)) return false;
        // With Minecraft 1.20.1, "fabric-1.20.1-2.0.0+build.5" and "2.0.0" both reduce to "2.0.0",
        // so no update is reported.
        String latestComparable = comparableUpdateVersion(latestVersion);
        String installedComparable = comparableUpdateVersion(installedVersion);
        if (latestComparable.isBlank() || installedComparable.isBlank()) return true;
        return !latestComparable.equalsIgnoreCase(installedComparable);
    }

    /** Normalizes provider version labels by stripping loader and Minecraft version prefixes and suffixes. */
    private String comparableUpdateVersion(String version) {
        // Underscores become hyphens so the hyphen-based token patterns below also catch forms
        // like "fabric_1.0".
        String comparable = version == null ? "" : version.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        // Only a "v" followed by a digit is dropped. "v1.2" becomes "1.2", while a label like
        // "vanilla" stays.
        if (comparable.startsWith("v") && comparable.length() > 1 && Character.isDigit(comparable.charAt(1))) comparable = comparable.substring(1);
        // Leading loader or Minecraft tokens are removed twice so that both orders are handled;
        // build metadata and trailing loader tokens are cut off afterwards.
        String minecraftVersion = McmModService.minecraftVersion().toLowerCase(Locale.ROOT).replace('_', '-');
        comparable = comparable.replaceFirst("^(?:fabric|forge|neoforge|neo|quilt|loader|mc|minecraft)[-+\\s]+", "");
        if (!minecraftVersion.isBlank()) comparable = comparable.replaceFirst("^" + Pattern.quote(minecraftVersion) + "[-+\\s]+", "");
        // Example of the second pass: "1.20.1-fabric-2.0.0" loses "1.20.1-" on the line above and
        // "fabric-" here, leaving "2.0.0".
        comparable = comparable.replaceFirst("^(?:fabric|forge|neoforge|neo|quilt|loader|mc|minecraft)[-+\\s]+", "");
        if (!minecraftVersion.isBlank()) comparable = comparable.replaceFirst("^" + Pattern.quote(minecraftVersion) + "[-+\\s]+", "");
        // Everything from the first '+' is build metadata and is dropped, e.g. "2.0.0+build.5"
        // becomes "2.0.0". Because this runs first, the next pattern effectively sees only '-'
        // separators.
        int buildSeparator = comparable.indexOf('+');
        if (buildSeparator >= 0) comparable = comparable.substring(0, buildSeparator);
        // Cuts from the first "-fabric", "-mc" or similar token to the end, e.g.
        // "1.4.2-fabric-1.20.1" becomes "1.4.2".
        comparable = comparable.replaceAll("(?i)([-+](?:fabric|forge|neoforge|neo|quilt|loader|mc|minecraft).*)$", "");
        // Removes trailing loader tokens joined by '.' or '-', e.g. "1.0.fabric" becomes "1.0".
        comparable = comparable.replaceAll("(?i)(?:[-.](?:fabric|forge|neoforge|neo|quilt|loader|mc|minecraft))+$", "");
        return comparable.trim();
    }

    private String fetchLatestModrinthVersion(String lookup, boolean exactMinecraftVersion, McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        JsonElement project = fetchVerifiedModrinthProject(mod, lookup);
        if (!project.isJsonObject()) return "";
        JsonElement slugElement = project.getAsJsonObject().get("slug");
        // The project's own slug replaces the lookup, so a lookup by id still builds the versions
        // URL from the slug. The lookup is used only when the slug is missing.
        String resolved = slugElement != null && slugElement.isJsonPrimitive() && !slugElement.getAsString().isBlank()
                ? slugElement.getAsString() : lookup;
        cacheModrinthPageLink(mod, project);
        String slug = URLEncoder.encode(resolved, StandardCharsets.UTF_8).replace("+", "%20");
        // loaders and game_versions take JSON arrays, percent-encoded into the query.
        StringBuilder url = new StringBuilder("https://api.modrinth.com/v2/project/").append(slug).append("/version?loaders=%5B%22fabric%22%5D");
        String minecraftVersion = McmModService.minecraftVersion();
        if (exactMinecraftVersion && !minecraftVersion.isBlank()) {
            url.append("&game_versions=%5B%22").append(URLEncoder.encode(minecraftVersion, StandardCharsets.UTF_8).replace("+", "%20")).append("%22%5D");
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.toString())).timeout(UPDATE_REQUEST_TIMEOUT).header("User-Agent", "MCM/mcm").GET().build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        // A non-2xx status yields "" rather than an exception, so callers cannot tell a missing
        // project from a server error.
        if (response.statusCode() < 200 || response.statusCode() >= 300) return "";
        JsonElement element = JsonParser.parseString(response.body());
        if (!element.isJsonArray()) return "";
        JsonArray versions = element.getAsJsonArray();
        // Only the first entry is read. An empty array means there is no matching Fabric version.
        if (versions.isEmpty() || !versions.get(0).isJsonObject()) return "";
        JsonElement versionNumber = versions.get(0).getAsJsonObject().get("version_number");
        return versionNumber != null && versionNumber.isJsonPrimitive() ? versionNumber.getAsString() : "";
    }

    private String fetchLatestModrinthVersion(String lookup, boolean exactMinecraftVersion) throws IOException, InterruptedException {
        // A blank resolution returns "" without sending a request.
        String resolved = resolveModrinthProjectSlug(lookup);
        if (resolved.isBlank()) return "";
        String slug = URLEncoder.encode(resolved, StandardCharsets.UTF_8).replace("+", "%20");
        StringBuilder url = new StringBuilder("https://api.modrinth.com/v2/project/").append(slug).append("/version?loaders=%5B%22fabric%22%5D");
        String minecraftVersion = McmModService.minecraftVersion();
        if (exactMinecraftVersion && !minecraftVersion.isBlank()) {
            url.append("&game_versions=%5B%22").append(URLEncoder.encode(minecraftVersion, StandardCharsets.UTF_8).replace("+", "%20")).append("%22%5D");
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.toString())).timeout(UPDATE_REQUEST_TIMEOUT).header("User-Agent", "MCM/mcm").GET().build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return "";
        JsonElement element = JsonParser.parseString(response.body());
        if (!element.isJsonArray()) return "";
        JsonArray versions = element.getAsJsonArray();
        if (versions.isEmpty() || !versions.get(0).isJsonObject()) return "";
        JsonElement versionNumber = versions.get(0).getAsJsonObject().get("version_number");
        return versionNumber != null && versionNumber.isJsonPrimitive() ? versionNumber.getAsString() : "";
    }

    // ---------------------------------------------------------------------
    // Modrinth identity verification
    // ---------------------------------------------------------------------

    private JsonElement fetchExactModrinthProject(String lookup) throws IOException, InterruptedException {
        // A blank lookup or a non-2xx answer yields an empty JSON object rather than null. A
        // non-JSON body still throws from parseString.
        if (lookup == null || lookup.isBlank()) return JsonParser.parseString("{}");
        String encodedLookup = URLEncoder.encode(lookup, StandardCharsets.UTF_8).replace("+", "%20");
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.modrinth.com/v2/project/" + encodedLookup))
                .timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .GET()
                .build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return JsonParser.parseString("{}");
        return JsonParser.parseString(response.body());
    }

    /**
     * The exact slug or id lookup comes first, and search runs only when that project fails
     * verification. Hits are tried in API order, and the first to pass both the hit check and full
     * verification wins. When none does, an empty JSON object is returned.
     */
    private JsonElement fetchVerifiedModrinthProject(McmModService.DiscoveredMod mod, String lookup) throws IOException, InterruptedException {
        JsonElement exact = fetchExactModrinthProject(lookup);
        if (isVerifiedModrinthProject(exact, lookup, mod)) {
            cacheModrinthPageLink(mod, exact);
            return exact;
        }

        // A slug guess can exist for a different project. Search provides the canonical project_id,
        // but the returned hit is never trusted by itself: it is checked again together with the
        // complete Modrinth project identity and author membership before its link is stored.
        JsonArray hits = fetchModrinthSearchHits(lookup);
        for (JsonElement hit : hits) {
            if (!hit.isJsonObject()) continue;
            JsonObject hitObject = hit.getAsJsonObject();
            String slug = jsonString(hit, "slug");
            // A hit without a slug is fetched through the same project endpoint using its
            // project_id.
            if (slug.isBlank()) slug = jsonString(hit, "project_id");
            if (slug.isBlank() || !isModrinthSearchHitCompatible(hitObject, lookup, mod)) continue;
            JsonElement project = fetchExactModrinthProject(slug);
            if (isVerifiedModrinthProject(project, lookup, mod)) {
                cacheModrinthPageLink(mod, project);
                return project;
            }
        }
        return JsonParser.parseString("{}");
    }

    private JsonArray fetchModrinthSearchHits(String lookup) throws IOException, InterruptedException {
        if (lookup == null || lookup.isBlank()) return new JsonArray();
        String minecraftVersion = McmModService.minecraftVersion();
        // Restricts results to mods in the fabric category, and also to the running Minecraft
        // version when it is known.
        String facets = minecraftVersion.isBlank()
                ? "[[\"project_type:mod\"],[\"categories:fabric\"]]"
                : "[[\"project_type:mod\"],[\"categories:fabric\"],[\"versions:" + minecraftVersion + "\"]]";
        // limit=8 caps the hits, and with them the extra project and members requests this
        // fallback can make. URLEncoder encodes spaces as '+', which is rewritten to %20.
        String url = "https://api.modrinth.com/v2/search?limit=8&query="
                + URLEncoder.encode(lookup, StandardCharsets.UTF_8).replace("+", "%20")
                + "&facets=" + URLEncoder.encode(facets, StandardCharsets.UTF_8).replace("+", "%20");
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .GET()
                .build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return new JsonArray();
        JsonElement search = JsonParser.parseString(response.body());
        if (!search.isJsonObject()) return new JsonArray();
        JsonElement hits = search.getAsJsonObject().get("hits");
        return hits != null && hits.isJsonArray() ? hits.getAsJsonArray() : new JsonArray();
    }

    private boolean isVerifiedModrinthProject(JsonElement project, String lookup, McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        if (project == null || !project.isJsonObject()) return false;
        String slug = jsonString(project, "slug");
        if (slug.isBlank()) slug = lookup;
        // Identity is checked first. Because of &&, the members request goes out only when
        // identity passes.
        return isModrinthProjectIdentityCompatible(project, slug, lookup, mod)
                && isModrinthAuthorCompatible(project, slug, lookup, mod);
    }

    private boolean isModrinthSearchHitCompatible(JsonObject hit, String lookup, McmModService.DiscoveredMod mod) {
        if (hit == null || mod == null) return false;
        Set<String> localIds = Set.of(
                normalizedLookup(mod.modId()),
                normalizedLookup(mod.displayName()),
                normalizedLookup(mod.displayName().replace(" ", "-")),
                normalizedLookup(lookup)
        );
        Set<String> remoteIds = new LinkedHashSet<>();
        remoteIds.add(normalizedLookup(jsonString(hit, "slug")));
        remoteIds.add(normalizedLookup(jsonString(hit, "title")));
        remoteIds.add(normalizedLookup(jsonString(hit, "project_id")));
        for (String remoteId : remoteIds) {
            if (!remoteId.isBlank() && localIds.contains(remoteId)) return true;
        }
        Set<String> localAuthors = normalizedAuthorTokens(mod.authorLine());
        String remoteAuthor = normalizedLookup(jsonString(hit, "author"));
        return !remoteAuthor.isBlank() && localAuthors.contains(remoteAuthor);
    }

    private void cacheModrinthPageLink(McmModService.DiscoveredMod mod, JsonElement project) {
        if (mod == null || project == null || !project.isJsonObject()) return;
        String slug = jsonString(project, "slug");
        // A project without a slug leaves any earlier link for the mod in place.
        if (!slug.isBlank()) GLOBAL_MODRINTH_PAGE_LINKS.put(mod.modId(), "https://modrinth.com/mod/" + slug);
    }

    private boolean isModrinthAuthorCompatible(JsonElement project, String slug, String lookup, McmModService.DiscoveredMod mod) throws IOException, InterruptedException {
        if (mod == null || project == null || !project.isJsonObject()) return false;
        Set<String> localAuthors = normalizedAuthorTokens(mod.authorLine());
        Set<String> projectAuthors = fetchModrinthProjectAuthors(slug);
        // Without a readable member list (non-2xx, non-array, or no names), the project is
        // accepted only when the mod is marked Modrinth-verified and its own update lookup
        // normalizes to this lookup.
        if (projectAuthors.isEmpty()) return mod.modrinthVerified() && normalizedLookup(mod.updateLookup()).equals(normalizedLookup(lookup));
        if (localAuthors.isEmpty()) return isModrinthProjectIdentityCompatible(project, slug, lookup, mod);
        // A single shared normalized name between the local and project authors is enough.
        for (String localAuthor : localAuthors) {
            if (projectAuthors.contains(localAuthor)) return true;
        }
        return false;
    }

    private Set<String> fetchModrinthProjectAuthors(String slug) throws IOException, InterruptedException {
        if (slug == null || slug.isBlank()) return Set.of();
        String encodedSlug = URLEncoder.encode(slug, StandardCharsets.UTF_8).replace("+", "%20");
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.modrinth.com/v2/project/" + encodedSlug + "/members"))
                .timeout(UPDATE_REQUEST_TIMEOUT)
                .header("User-Agent", "MCM/mcm")
                .GET()
                .build();
        HttpResponse<String> response = UPDATE_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) return Set.of();
        JsonElement members = JsonParser.parseString(response.body());
        if (!members.isJsonArray()) return Set.of();
        Set<String> authors = ConcurrentHashMap.newKeySet();
        for (JsonElement member : members.getAsJsonArray()) {
            if (!member.isJsonObject()) continue;
            JsonElement user = member.getAsJsonObject().get("user");
            if (user == null || !user.isJsonObject()) continue;
            // Both the username and the display name are added, so a local author line can match
            // either one.
            addNormalizedAuthor(authors, jsonString(user, "username"));
            addNormalizedAuthor(authors, jsonString(user, "name"));
        }
        return authors;
    }

    private String jsonString(JsonElement element, String key) {
        if (element == null || !element.isJsonObject()) return "";
        JsonElement value = element.getAsJsonObject().get(key);
        // Missing keys, JSON null, arrays and objects all give "". Numbers and booleans come back
        // as their text.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private Set<String> normalizedAuthorTokens(String authorLine) {
        // Blank lines and the two placeholder author lines yield no tokens. Otherwise the whole
        // line is kept as one token alongside each part, so "Foo & Bar" gives {"foobar", "foo",
        // "bar"}.
        if (authorLine == null || authorLine.isBlank() || "unbekannt".equalsIgnoreCase(authorLine) || "unknown".equalsIgnoreCase(authorLine)) return Set.of();
        Set<String> authors = ConcurrentHashMap.newKeySet();
        addNormalizedAuthor(authors, authorLine);
        for (String part : authorLine.split("(?i),|;|\\s+und\\s+|\\s+and\\s+|\\s*&\\s*")) addNormalizedAuthor(authors, part);
        return authors;
    }

    private void addNormalizedAuthor(Set<String> authors, String value) {
        String normalized = normalizedLookup(value);
        // Only a part that is exactly "by" is dropped. "by Foo" as one part stays as "byfoo".
        if (!normalized.isBlank() && !"by".equals(normalized)) authors.add(normalized);
    }

    /**
     * Lowercases with Locale.ROOT, so locale-specific case rules don't apply, then strips
     * everything outside a-z and 0-9. "Foo Bar-Mod" becomes "foobarmod", and null becomes "".
     */
    private String normalizedLookup(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
    }

    private boolean isModrinthProjectIdentityCompatible(JsonElement project, String slug, String lookup, McmModService.DiscoveredMod mod) {
        if (mod == null || project == null || !project.isJsonObject()) return false;
        // A verified mod looked up through its own update lookup passes without comparing remote
        // fields.
        if (mod.modrinthVerified() && normalizedLookup(mod.updateLookup()).equals(normalizedLookup(lookup))) return true;
        Set<String> localIds = Set.of(
                normalizedLookup(mod.modId()),
                normalizedLookup(mod.displayName()),
                normalizedLookup(mod.displayName().replace(" ", "-"))
        );
        Set<String> remoteIds = new LinkedHashSet<>();
        remoteIds.add(normalizedLookup(slug));
        remoteIds.add(normalizedLookup(jsonString(project, "slug")));
        remoteIds.add(normalizedLookup(jsonString(project, "title")));
        remoteIds.add(normalizedLookup(jsonString(project, "project_id")));
        for (String remoteId : remoteIds) {
            if (!remoteId.isBlank() && localIds.contains(remoteId)) return true;
        }
        return false;
    }

    @Environment(EnvType.CLIENT)
    private enum UpdateSource { NONE, MODRINTH, CURSEFORGE}
}
