/*
 * Holds a static, in-memory tree of configuration definitions: mods, each owning ordered
 * categories, each owning ordered typed options. Callers register a mod through registerMod, then
 * build categories and options on the returned definitions, and nothing is ever removed. Each
 * option has a default, converts values to and from Gson JSON, and passes applied values to an
 * optional callback. Every fromJson returns the default for null or wrongly typed input, and the
 * typed options adjust values by clamping, trimming, truncating or checking against a choice list.
 */
package org.nordatec.mcm.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public final class McmRegistry {
    /**
     * Keyed by modId. Insertion order is kept, so getMods iterates mods in the order they were
     * first registered.
     */
    private static final Map<String, ModDefinition> MODS = new LinkedHashMap<>();

    private McmRegistry() {}

    /**
     * The null checks run before the lookup, so all three arguments are required even when modId
     * is already present. computeIfAbsent makes registration idempotent per id: registering "foo"
     * twice returns the first definition, and the second call's title and description are dropped.
     */
    public static ModDefinition registerMod(String modId, class_2561 title, class_2561 description) {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(description, "description");
        return MODS.computeIfAbsent(modId, id -> new ModDefinition(id, title, description));
    }

    /**
     * An unknown id gives an empty Optional rather than null.
     */
    public static Optional<ModDefinition> getMod(String modId) {
        return Optional.ofNullable(MODS.get(modId));
    }

    /**
     * Read-only view over the live map values, so mods registered later still appear through a
     * collection returned earlier. Callers cannot add or remove mods through it.
     */
    public static Collection<ModDefinition> getMods() {
        return Collections.unmodifiableCollection(MODS.values());
    }

    public static final class ModDefinition {
        private final String modId;
        private final class_2561 title;
        private final class_2561 description;
        /**
         * Kept in creation order; only category() adds to it.
         */
        private final List<CategoryDefinition> categories = new ArrayList<>();

        private ModDefinition(String modId, class_2561 title, class_2561 description) {
            this.modId = modId;
            this.title = title;
            this.description = description;
        }

        public String modId() {
            return modId;
        }

        public class_2561 title() {
            return title;
        }

        public class_2561 description() {
            return description;
        }

        /**
         * Read-only view in creation order that reflects categories added after this call.
         */
        public List<CategoryDefinition> categories() {
            return Collections.unmodifiableList(categories);
        }

        /**
         * Get-or-create by id. A linear scan returns the first category whose id equals categoryId
         * and ignores the given title and description; otherwise a new category is appended.
         * Calling it twice with "general" therefore returns the same object and leaves a single
         * list entry.
         */
        public CategoryDefinition category(String categoryId, class_2561 title, class_2561 description) {
            for (CategoryDefinition category : categories) {
                if (category.categoryId().equals(categoryId)) {
                    return category;
                }
            }
            CategoryDefinition category = new CategoryDefinition(this, categoryId, title, description);
            categories.add(category);
            return category;
        }
    }

    public static final class CategoryDefinition {
        private final ModDefinition mod;
        private final String categoryId;
        private final class_2561 title;
        private final class_2561 description;
        /**
         * Holds options of mixed value types in the order the builder methods were called.
         */
        private final List<OptionDefinition<?>> options = new ArrayList<>();

        private CategoryDefinition(ModDefinition mod, String categoryId, class_2561 title, class_2561 description) {
            this.mod = mod;
            this.categoryId = categoryId;
            this.title = title;
            this.description = description;
        }

        public ModDefinition mod() {
            return mod;
        }

        public String categoryId() {
            return categoryId;
        }

        public class_2561 title() {
            return title;
        }

        public class_2561 description() {
            return description;
        }

        public List<OptionDefinition<?>> options() {
            return Collections.unmodifiableList(options);
        }

        /**
         * Unlike category(), these builders do no lookup by id. Each call appends a new option, so
         * reusing an optionId produces two entries.
         */
        public BooleanOption booleanOption(String optionId, class_2561 title, class_2561 description,
                boolean defaultValue, Consumer<Boolean> onChanged) {
            BooleanOption option = new BooleanOption(this, optionId, title, description, defaultValue, onChanged);
            options.add(option);
            return option;
        }

        public IntegerOption integerOption(String optionId, class_2561 title, class_2561 description, int defaultValue,
                int minValue, int maxValue, int step, Consumer<Integer> onChanged) {
            IntegerOption option = new IntegerOption(this, optionId, title, description, defaultValue, minValue,
                    maxValue, step, onChanged);
            options.add(option);
            return option;
        }

        public StringOption stringOption(String optionId, class_2561 title, class_2561 description, String defaultValue,
                int maxLength, Consumer<String> onChanged) {
            StringOption option = new StringOption(this, optionId, title, description, defaultValue, maxLength,
                    onChanged);
            options.add(option);
            return option;
        }

        public ChoiceOption choiceOption(String optionId, class_2561 title, class_2561 description, String defaultValue,
                List<String> choices, Consumer<String> onChanged) {
            ChoiceOption option = new ChoiceOption(this, optionId, title, description, defaultValue, choices, onChanged);
            options.add(option);
            return option;
        }
    }

    /**
     * Base for one typed setting. Subclasses decide how a value of type T is read from and written
     * to JSON and how it is normalised.
     */
    public abstract static class OptionDefinition<T> {
        private final CategoryDefinition category;
        private final String optionId;
        private final class_2561 title;
        private final class_2561 description;
        private final T defaultValue;
        private final Consumer<T> onChanged;

        protected OptionDefinition(CategoryDefinition category, String optionId, class_2561 title,
                class_2561 description, T defaultValue, Consumer<T> onChanged) {
            this.category = category;
            this.optionId = optionId;
            this.title = title;
            this.description = description;
            this.defaultValue = defaultValue;
            this.onChanged = onChanged;
        }

        public CategoryDefinition category() {
            return category;
        }

        public String optionId() {
            return optionId;
        }

        public class_2561 title() {
            return title;
        }

        public class_2561 description() {
            return description;
        }

        public T defaultValue() {
            return defaultValue;
        }

        /**
         * Only forwards the value to the callback. It stores nothing and does no clamping or
         * sanitizing of its own, and a null callback makes it a no-op.
         */
        public void applyValue(T value) {
            if (onChanged != null) {
                onChanged.accept(value);
            }
        }

        /**
         * Implementations return defaultValue() instead of throwing when the element is null or of
         * the wrong JSON type.
         */
        public abstract T fromJson(JsonElement element);

        public abstract JsonElement toJson(T value);
    }

    public static final class BooleanOption extends OptionDefinition<Boolean> {
        private BooleanOption(CategoryDefinition category, String optionId, class_2561 title, class_2561 description,
                boolean defaultValue, Consumer<Boolean> onChanged) {
            super(category, optionId, title, description, defaultValue, onChanged);
        }

        @Override
        public Boolean fromJson(JsonElement element) {
            // Only a JSON boolean is accepted. A string "true" or the number 1 counts as a
            // mismatch and yields the default.
            if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
                return defaultValue();
            }
            return element.getAsBoolean();
        }

        @Override
        public JsonElement toJson(Boolean value) {
            // Boolean.TRUE.equals turns a null value into false instead of failing on unboxing.
            return new JsonPrimitive(Boolean.TRUE.equals(value));
        }
    }

    public static final class IntegerOption extends OptionDefinition<Integer> {
        private final int minValue;
        private final int maxValue;
        /**
         * Stored and exposed for callers; neither clamp nor the JSON methods round to it.
         */
        private final int step;

        private IntegerOption(CategoryDefinition category, String optionId, class_2561 title, class_2561 description,
                int defaultValue, int minValue, int maxValue, int step, Consumer<Integer> onChanged) {
            super(category, optionId, title, description, defaultValue, onChanged);
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.step = step;
        }

        public int minValue() {
            return minValue;
        }

        public int maxValue() {
            return maxValue;
        }

        public int step() {
            return step;
        }

        /**
         * Pins value into [minValue, maxValue]. With min 0 and max 10, 15 becomes min(10,15)=10,
         * -3 becomes max(0,-3)=0, and 7 passes through unchanged.
         */
        public int clamp(int value) {
            return Math.max(minValue, Math.min(maxValue, value));
        }

        @Override
        public Integer fromJson(JsonElement element) {
            // Non-numeric input, including a numeric string such as "5", falls back to the
            // default, which is returned without clamping; numbers are clamped.
            if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
                return defaultValue();
            }
            return clamp(element.getAsInt());
        }

        @Override
        public JsonElement toJson(Integer value) {
            // Null is replaced by the default, and the result is clamped as well, so an
            // out-of-range default is written in its clamped form.
            return new JsonPrimitive(clamp(value == null ? defaultValue() : value));
        }
    }

    /**
     * Not final, and its constructor is protected, so ChoiceOption can extend it and reuse the
     * trim-and-truncate logic.
     */
    public static class StringOption extends OptionDefinition<String> {
        private final int maxLength;

        protected StringOption(CategoryDefinition category, String optionId, class_2561 title, class_2561 description,
                String defaultValue, int maxLength, Consumer<String> onChanged) {
            super(category, optionId, title, description, defaultValue, onChanged);
            this.maxLength = maxLength;
        }

        public int maxLength() {
            return maxLength;
        }

        /**
         * A null value is replaced by the default without trimming; any other value is trimmed.
         * Either result is then cut to maxLength characters: with maxLength 5, "  hello world "
         * trims to "hello world" and is cut to "hello".
         */
        public String sanitize(String value) {
            String sanitized = value == null ? defaultValue() : value.trim();
            if (sanitized.length() > maxLength) {
                sanitized = sanitized.substring(0, maxLength);
            }
            return sanitized;
        }

        @Override
        public String fromJson(JsonElement element) {
            // Only JSON strings are read. Numbers and booleans yield the default rather than their
            // text form.
            if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                return defaultValue();
            }
            return sanitize(element.getAsString());
        }

        @Override
        public JsonElement toJson(String value) {
            // Writing runs the same sanitize as reading, so a value is trimmed and cut before it
            // is saved. In ChoiceOption the overriding sanitize is used here too.
            return new JsonPrimitive(sanitize(value));
        }
    }

    /**
     * String option limited to a fixed list. It inherits fromJson and toJson, which call the
     * overriding sanitize below through dynamic dispatch.
     */
    public static final class ChoiceOption extends StringOption {
        private final List<String> choices;

        private ChoiceOption(CategoryDefinition category, String optionId, class_2561 title, class_2561 description,
                String defaultValue, List<String> choices, Consumer<String> onChanged) {
            // The length cap is at least 32 and grows to the longest choice, so truncation in
            // super.sanitize never shortens a listed choice. Choices "low" and "medium" give a cap
            // of 32; a 40-character choice gives 40.
            super(category, optionId, title, description, defaultValue, Math.max(32, longestChoice(choices)), onChanged);
            // List.copyOf takes an immutable copy, so later changes to the caller's list do not
            // alter the allowed values, and choices() can hand the copy out directly.
            this.choices = List.copyOf(choices);
        }

        public List<String> choices() {
            return choices;
        }

        @Override
        public String sanitize(String value) {
            String sanitized = super.sanitize(value);
            // Anything that does not exactly match a list entry after trimming, such as "Medium"
            // when the list holds "medium", becomes the default. The default itself is not checked
            // against the list.
            return choices.contains(sanitized) ? sanitized : defaultValue();
        }

        private static int longestChoice(List<String> choices) {
            int longest = 0;
            for (String choice : choices) {
                // Null entries are skipped when measuring.
                if (choice != null) {
                    longest = Math.max(longest, choice.length());
                }
            }
            return longest;
        }
    }
}
