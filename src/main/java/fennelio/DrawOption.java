package fennelio;

/**
 * Codes of the drawing tools. They are stored in the canvas JSON as DrawActionHolder action
 * types, so the values must never change.
 */
public class DrawOption {

    public static int noSpecifiedOption() {
        return 0;
    }

    public static int drawArrow() {
        return 1;
    }

    public static int drawRectangle() {
        return 2;
    }

    public static int drawEllipse() {
        return 3;
    }

    public static int drawText() {
        return 4;
    }
}
