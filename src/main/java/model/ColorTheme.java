/*
 * Each theme carries a stored string, a display label and an opaque ARGB colour. The colours are
 * hex literals whose top byte 0xFF is the alpha, which makes each one a negative int in Java.
 */
package model;

/**
 * The colour palette of the header, the status bar and the accents, stored by value.
 */
public enum ColorTheme {
    DEFAULT("default", "Blue", 0xFF1E88E5),
    COLORFUL_THEME("colorful_theme", "Purple", 0xFF8E24AA),
    COLORFUL_HEADER("colorful_header", "Pink", 0xFFD81B60),
    GRADIENT_THEME("gradient_theme", "Teal", 0xFF00897B),
    GRADIENT_HEADER("gradient_header", "Green", 0xFF43A047),
    DARK_MODE_CLASH("dark_mode_clash", "Graphite", 0xFF263238),
    DARK_MODE_SUBSTITUTE("dark_mode_substitute", "Slate", 0xFF607D8B),
    LIGHT_MODE_CLASH("light_mode_clash", "Sand", 0xFFFFF59D),
    LIGHT_MODE_SUBSTITUTE("light_mode_substitute", "Amber", 0xFFFFB300);

    private final String value;
    private final String name;
    private final int color;

    ColorTheme(String value, String name, int color) {
        this.value = value;
        this.name = name;
        this.color = color;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the display label, such as "Blue", not the enum constant's name(), such as
     * "DEFAULT".
     */
    public String getName() {
        return name;
    }

    /** The palette's colour as an ARGB int. */
    public int getColor() {
        return color;
    }
}
