package fennelio;

/**
 * Told by DrawingPanel when a touch with a DrawOption selected goes down and up.
 */
public interface DrawCallback {

    void drawingStarted(int option);

    void drawingStopped(int option);
}
