/*
 * Translates mcm keys using JSON language files at /assets/mcm/lang/, loaded once when the class
 * initializes. translate picks the map for Mcm.languageCode() on every call, so a changed language
 * takes effect at once. component and resolve wrap the results with class_2561.method_43470.
 */
package org.nordatec.mcm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2588;

public final class McmI18n {
    private static final String DEFAULT_LANGUAGE = "de_de";

    /**
     * Any code other than de_de and en_us falls back to the de_de map in translate.
     */
    private static final Map<String, Map<String, String>> TRANSLATIONS = Map.of(
        "de_de", loadLanguage("de_de"),
        "en_us", loadLanguage("en_us")
    );

    private McmI18n() {
    }

    public static class_2561 component(String key, Object... args) {
        return class_2561.method_43470(translate(key, args));
    }

    public static class_2561 resolve(class_2561 text) {
        // Only keys starting with mcm. are translated here, using their own method_11023()
        // arguments. All other text is copied through getString.
        if (text.method_10851() instanceof class_2588 translatable
                && translatable.method_11022().startsWith("mcm.")) {
            return class_2561.method_43470(translate(translatable.method_11022(), translatable.method_11023()));
        }

        return class_2561.method_43470(text.getString());
    }

    public static String translate(String key, Object... args) {
        Map<String, String> language = TRANSLATIONS.getOrDefault(Mcm.languageCode(), TRANSLATIONS.get(DEFAULT_LANGUAGE));
        // Lookup order is the selected language, then de_de, then the key itself, so a missing
        // entry shows the raw key.
        String format = language.getOrDefault(key, TRANSLATIONS.get(DEFAULT_LANGUAGE).getOrDefault(key, key));

        if (args == null || args.length == 0) {
            return format;
        }

        Object[] normalizedArgs = new Object[args.length];
        for (int index = 0; index < args.length; index++) {
            Object arg = args[index];
            // class_2561 arguments go through resolve, so nested mcm keys are translated too.
            // Other values, null included, become String.valueOf text.
            normalizedArgs[index] = arg instanceof class_2561 text ? resolve(text).getString() : String.valueOf(arg);
        }

        // Any formatting failure returns the unformatted text, for example a %d given these string
        // arguments.
        try {
            return String.format(Locale.ROOT, format, normalizedArgs);
        } catch (Exception ignored) {
            return format;
        }
    }

    public static String languageLabel(String code) {
        return translate("mcm.language." + code.toLowerCase(Locale.ROOT));
    }

    private static Map<String, String> loadLanguage(String languageCode) {
        Map<String, String> translations = new HashMap<>();
        String resourcePath = "/assets/mcm/lang/" + languageCode + ".json";
        // A missing resource, a root that is not an object, or any read or parse exception yields
        // an empty map. Non-string values are skipped.
        try (InputStream stream = McmI18n.class.getResourceAsStream(resourcePath)) {
            if (stream == null) {
                return translations;
            }

            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonElement rootElement = JsonParser.parseReader(reader);
                if (!rootElement.isJsonObject()) {
                    return translations;
                }

                JsonObject root = rootElement.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                        translations.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        } catch (Exception ignored) {
            return Map.of();
        }

        return translations;
    }
}
