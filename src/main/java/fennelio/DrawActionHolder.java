/*
 * Holds one annotation. Each of the three constructors fills only the fields its kind uses and
 * leaves the rest at their defaults (null, 0 or false). The text and arrow constructors fix the
 * action type from DrawOption, while the figure constructor stores whatever type it is given.
 */
package fennelio;

import android.graphics.RectF;

import functionality.save_bitmap_processor.PathCustom;

/**
 * One drawn item: a text note, an arrow or a rectangle/ellipse. The RectF and PathCustom passed
 * in are kept, not copied, because DrawingPanel keeps changing them while the touch moves.
 */
public class DrawActionHolder {

    private int actionType;
    private int color;
    /**
     * Null unless built by the text constructor.
     */
    private String textToDraw;
    private boolean isText;
    private int x;
    private int y;
    /**
     * Null except for arrows.
     */
    private PathCustom path;
    /**
     * Null except for items built by the figure constructor.
     */
    private RectF rectForFigure;

    public DrawActionHolder(int color, String textToDraw, boolean isText, int x, int y) {
        this.actionType = DrawOption.drawText();
        this.color = color;
        this.textToDraw = textToDraw;
        this.isText = isText;
        this.x = x;
        this.y = y;
    }

    public DrawActionHolder(PathCustom path, int color, boolean isText) {
        this.actionType = DrawOption.drawArrow();
        this.path = path;
        this.color = color;
        this.isText = isText;
    }

    /**
     * The given action type is stored unchecked.
     */
    public DrawActionHolder(int color, RectF rectForFigure, int actionType) {
        this.actionType = actionType;
        this.color = color;
        this.rectForFigure = rectForFigure;
    }

    public int getActionType() {
        return actionType;
    }

    public int getColor() {
        return color;
    }

    public String getTextToDraw() {
        return textToDraw;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public PathCustom getPath() {
        return path;
    }

    public RectF getRectForFigure() {
        return rectForFigure;
    }
}
