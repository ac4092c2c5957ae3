package functionality.save_bitmap_processor;

import java.io.Serializable;

/**
 * One step of a PathCustom: a PathCustom.PathActionType ordinal and the point it goes to.
 */
public class PathAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private float x;
    private float y;

    public PathAction(int type, float x, float y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
