// Stand-in for Phoenix Core's colour value: an RGB colour written "#RRGGBB".
package org.phoenix_core.client.color;

public record HexColor(int rgb) {
    /** Reads "#RRGGBB" or "RRGGBB" (any case); anything else is an IllegalArgumentException. */
    public static HexColor parse(String text) {
        String digits = text.trim().startsWith("#") ? text.trim().substring(1) : text.trim();
        if (!digits.matches("[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException("Not a hex colour: " + text);
        }
        return new HexColor(Integer.parseInt(digits, 16));
    }

    /** "#RRGGBB", upper case. */
    public String hex() {
        return String.format("#%06X", this.rgb);
    }
}
