/*
 * Serializable record of drawing steps: each add call appends a PathAction holding the action
 * type's ordinal and an x/y point. The actions stay in call order in a single list.
 */
package functionality.save_bitmap_processor;

import java.io.Serializable;
import java.util.ArrayList;

public class PathCustom implements Serializable {

    private static final long serialVersionUID = -5974912367682897467L;

    /**
     * Replaced wholesale by setActions, after which adds go into the caller's list.
     */
    private ArrayList<PathAction> actions;

    public PathCustom() {
        this.actions = new ArrayList<PathAction>();
    }

    public ArrayList<PathAction> getActions() {
        return actions;
    }

    public void clearActions() {
        this.actions.clear();
    }

    public void setActions(ArrayList<PathAction> actions) {
        this.actions = actions;
    }

    public void addMoveToAction(float x, float y) {
        // The enum ordinal is stored, so MOVE_TO is saved as 1 and LINE_TO as 0; reordering the
        // constants changes what stored actions mean.
        this.actions.add(new PathAction(PathActionType.MOVE_TO.ordinal(), x, y));
    }

    public void addLineToAction(float x, float y) {
        this.actions.add(new PathAction(PathActionType.LINE_TO.ordinal(), x, y));
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public enum PathActionType {
        LINE_TO,
        MOVE_TO
    }
}
