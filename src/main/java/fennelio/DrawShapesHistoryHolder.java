package fennelio;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import dalrato.conpds.doc.EvLog;

/**
 * The drawn items of one photo and the items taken back by undo. Saved as JSON in the photo's
 * canvas info file.
 */
public class DrawShapesHistoryHolder {

    private ArrayList<DrawActionHolder> DRAW_HISTORY = new ArrayList<>();
    private ArrayList<DrawActionHolder> undonePaths = new ArrayList<>();

    public DrawShapesHistoryHolder() {
    }

    /**
     * Returns the live list, so DrawingPanel adds and removes items through it.
     */
    public ArrayList<DrawActionHolder> getDRAW_HISTORY() {
        return DRAW_HISTORY;
    }

    public List<DrawActionHolder> getUndonePaths() {
        return undonePaths;
    }

    /**
     * The texts of the notes, in drawing order.
     */
    public List<String> getComments() {
        List<String> comments = new ArrayList<>();
        for (DrawActionHolder drawActionHolder : DRAW_HISTORY) {
            if (drawActionHolder.getActionType() == DrawOption.drawText()) {
                comments.add(drawActionHolder.getTextToDraw());
            }
        }
        return comments;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Blank or unreadable data gives null. DrawingPanel.changeBitmap then starts an empty
     * history.
     */
    public static DrawShapesHistoryHolder fromJson(String data) {
        try {
            return new Gson().fromJson(data, DrawShapesHistoryHolder.class);
        } catch (JsonParseException e) {
            EvLog.d("Canvas info is not readable : " + e.getMessage());
            return null;
        }
    }
}
