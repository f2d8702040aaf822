// Stand-in for Minecraft's text (class_2561): one content (literal or translatable) plus appended texts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2561 {
    /** What a text holds before its appended texts; getString() of the text starts with string(). */
    public interface Content {
        String string();
    }

    private record Literal(String string) implements Content {
    }

    private final Content content;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(Content content) {
        this.content = content;
    }

    /** A literal text. */
    public static class_2561 method_43470(String text) {
        return new class_2561(new Literal(text));
    }

    /** A translatable text. */
    public static class_2561 method_43471(String key) {
        return new class_2561(new class_2588(key, new Object[0]));
    }

    /** The empty text. */
    public static class_2561 method_43473() {
        return method_43470("");
    }

    public Content method_10851() {
        return this.content;
    }

    public String getString() {
        StringBuilder builder = new StringBuilder(this.content.string());
        this.siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    /** A copy that can be changed without changing this text. */
    public class_2561 method_27661() {
        class_2561 copy = new class_2561(this.content);
        copy.siblings.addAll(this.siblings);
        return copy;
    }

    /** Appends a text and returns this text. */
    public class_2561 method_10852(class_2561 sibling) {
        this.siblings.add(sibling);
        return this;
    }

    /** Applies a formatting; the stand-in draws every text in the colour it is drawn with. */
    public class_2561 method_27692(class_124 formatting) {
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
