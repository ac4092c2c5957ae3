package fennelio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrawingHelper {

    /**
     * The text notes of the history sorted by text, the same order as DrawingPanel.getNotes. The
     * items are the history's own objects, so positions set on them reach the history.
     */
    public static List<DrawActionHolder> orderNotes(ArrayList<DrawActionHolder> history) {
        List<DrawActionHolder> notes = new ArrayList<>();
        for (DrawActionHolder drawActionHolder : history) {
            if (drawActionHolder.getActionType() == DrawOption.drawText()) {
                notes.add(drawActionHolder);
            }
        }
        Collections.sort(notes, new Comparator<DrawActionHolder>() {
            @Override
            public int compare(DrawActionHolder first, DrawActionHolder second) {
                return first.getTextToDraw().compareTo(second.getTextToDraw());
            }
        });
        return notes;
    }
}
