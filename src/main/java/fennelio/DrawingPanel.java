/*
 * A custom view that paints a background bitmap with a history of shapes on top: arrows,
 * rectangles, ellipses and text notes. It also records the same shapes into a separate off-screen
 * bitmap. When no drawing option is selected, touches go to the supplied gesture detector.
 * Otherwise a touch down appends a history entry, and moves update that entry's path or rectangle
 * in place. Each onDraw rebuilds the off-screen bitmap, lays text notes out in rows from the
 * bottom-right, then replays every entry in order on both canvases. Undo and redo move entries
 * between the history holder's two lists, and a dirty flag records changes until it is cleared.
 */
package fennelio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import functionality.save_bitmap_processor.PathAction;
import functionality.save_bitmap_processor.PathCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Only a four-argument constructor exists, so the view cannot be inflated from XML and is built in
 * code.
 */
@SuppressLint("ViewConstructor")
public class DrawingPanel extends View implements View.OnTouchListener {

    /**
     * The arrow being dragged; the same object is handed to its history entry at touch down, so
     * touch_move reshapes the stored arrow directly.
     */
    private PathCustom pathForArrow;

    private int color;
    private Bitmap bitmap;
    /**
     * Rebuilt on every onDraw and holds only the shapes, not the background bitmap, which is drawn
     * to the view canvas alone.
     */
    private Bitmap bitmapWithShapes;

    private DrawShapesHistoryHolder historyHolder;

    /**
     * Holds one of the DrawOption values; noSpecifiedOption routes touches to the gesture
     * detector, any other value makes touches draw.
     */
    private int SELECTED_OPTION;

    /**
     * Shared with the rectangle or ellipse entry created at touch down, so each recomputation
     * during a move resizes the stored shape.
     */
    private RectF rectForFigure;

    private PointF startPoint;
    private PointF endPoint;

    private float mX, mY;
    /**
     * With zero tolerance the dx/dy check in touch_move always passes, since absolute differences
     * are never negative.
     */
    private static final float TOUCH_TOLERANCE = 0;

    private Paint paintForFigures;
    private Paint paintForArrow;
    private Paint paintForText;

    private String textToDraw;

    private GestureDetector gestureDetector;
    private DrawCallback drawCallback;
    private final Paint paintBlack;
    private Paint paintForBitmap;

    /**
     * Set by any history change and cleared only by setHistoryHolder or clearHolderChanges.
     */
    private boolean historyHolderChanged;

    public DrawShapesHistoryHolder getHistoryHolder() {
        return historyHolder;
    }

    public void setHistoryHolder(DrawShapesHistoryHolder historyHolder) {
        this.historyHolder = historyHolder;
        // A freshly supplied holder counts as unchanged.
        historyHolderChanged = false;
    }

    public DrawingPanel(Context context, int color, GestureDetector gestureDetector, DrawCallback drawCallback) {
        super(context);
        this.color = color;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);

        //paints
        paintForBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintForFigures = DrawOnCanvasHelper.initPaintForFigures(color);
        paintForArrow = DrawOnCanvasHelper.initPaintForArrow(color);
        paintForText = DrawOnCanvasHelper.initPaintForText();
        paintBlack = DrawOnCanvasHelper.initPaintBlack();
        // Starting with no option means the first touches go to the gesture detector.
        setSelectedOption(DrawOption.noSpecifiedOption());

        this.gestureDetector = gestureDetector;
        this.drawCallback = drawCallback;
    }

    public void colorChanged(int newColor) {
        color = newColor;
        paintForArrow.setColor(newColor);
        paintForFigures.setColor(newColor);
    }

    public void changeBitmap(Bitmap bitmap) {

        // Created lazily so later history calls have a holder; an existing holder survives a
        // bitmap change. drawText, undo, redo and touch drawing need this or setHistoryHolder to
        // have run first.
        if (historyHolder == null) {
            historyHolder = new DrawShapesHistoryHolder();
        }

        this.bitmap = bitmap;
        this.invalidate();
    }

    private void drawRectangleFromHistory(Canvas canv, DrawActionHolder holder) {
        canv.drawRect(holder.getRectForFigure(), paintForFigures);
    }

    private void drawEllipseFromHistory(Canvas canv, DrawActionHolder holder) {
        canv.drawOval(new RectF(holder.getRectForFigure()), paintForFigures);
    }

    /**
     * Appends a text entry at (0, 0) in the current color; its real position is assigned during
     * every draw by recalculateTextPosition. The option is back to none when this returns, so the
     * touch handler never stays in text mode.
     */
    public void drawText(String text) {
        setSelectedOption(DrawOption.drawText());
        setTextToDraw(text);
        historyHolder.getDRAW_HISTORY().add(new DrawActionHolder(color, textToDraw, true, 0, 0));
        historyHolderChanged = true;

        invalidate();

        setSelectedOption(DrawOption.noSpecifiedOption());
    }

    @Override
    protected void onDraw(Canvas canv) {
        try {
            // Sized from layout params each frame; createBitmap throws for non-positive sizes, and
            // the catch below then logs and skips the frame.
            bitmapWithShapes = Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height, Bitmap.Config.ARGB_4444);

            Canvas shapesCanvas = new Canvas(bitmapWithShapes);

            // Without a usable background nothing else is drawn, leaving the new off-screen bitmap
            // blank.
            if (bitmap != null && !bitmap.isRecycled()) {
                canv.drawBitmap(bitmap, 0, 0, paintForBitmap);
            } else {
                return;
            }

            processDrawActionsHolder(shapesCanvas, canv);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void processDrawActionsHolder(Canvas bitmapCanvas, Canvas viewCanvas) {
        // Text layout uses the off-screen bitmap's size, which equals the layout params size.
        int prevTextButtonX = bitmapCanvas.getWidth();
        int prevTextButtonY = bitmapCanvas.getHeight();
        ArrayList<DrawActionHolder> historyList = historyHolder.getDRAW_HISTORY();
        // Positions are written into the entries before the loop below reads them with getX and
        // getY.
        recalculateTextPosition(prevTextButtonX, prevTextButtonY, historyHolder.getDRAW_HISTORY());

        for (DrawActionHolder drawActionHolder : historyList) {
            // Each entry is drawn in its stored color; colorChanged only sets the color of new
            // shapes.
            paintForArrow.setColor(drawActionHolder.getColor());
            paintForFigures.setColor(drawActionHolder.getColor());
            if (drawActionHolder.getActionType() == DrawOption.drawArrow()) {
                processDrawPathOnCanvas(bitmapCanvas, viewCanvas, drawActionHolder);
            } else if (drawActionHolder.getActionType() == DrawOption.drawText()) {
                int x = drawActionHolder.getX();
                int y = drawActionHolder.getY();

                // The " |" suffix is drawn as well as measured, so the box fits the visible
                // string.
                String textToDrawWithCursor = drawActionHolder.getTextToDraw() + " |";
                Rect bounds = getBoundsOfText(textToDrawWithCursor);
                // The box is 35 px tall with its bottom at the stored y; for x=10, y=500 and text
                // width 120 it becomes (10, 465, 130, 500).
                bounds.set(x, y - 35, bounds.width() + x, y);
                viewCanvas.drawRect(bounds, paintBlack);
                bitmapCanvas.drawRect(bounds, paintBlack);
                int textX = bounds.left;
                // Converts the box's vertical centre into a baseline so the text sits centred in
                // the box.
                int textY = getPreparedY(bounds.centerY());

                viewCanvas.drawText(textToDrawWithCursor, textX, textY, paintForText);
                bitmapCanvas.drawText(textToDrawWithCursor, textX, textY, paintForText);
            } else if (drawActionHolder.getActionType() == DrawOption.drawRectangle()) {

                drawRectangleFromHistory(viewCanvas, drawActionHolder);
                drawRectangleFromHistory(bitmapCanvas, drawActionHolder);

            } else if (drawActionHolder.getActionType() == DrawOption.drawEllipse()) {
                drawEllipseFromHistory(viewCanvas, drawActionHolder);
                drawEllipseFromHistory(bitmapCanvas, drawActionHolder);
            }
        }

    }

    private int getPreparedY(int buttonCenterY) {
        // Ascent is negative and descent positive, so their half-sum is the offset from baseline
        // to text middle; with ascent -28, descent 7 and centre 482 this gives 482 + 10.5 = 492.
        return (int) (buttonCenterY - ((paintForText.descent() + paintForText.ascent()) / 2));
    }

    private Rect getBoundsOfText(String text) {
        Rect bounds = new Rect();

        // Callers pass the text with its " |" suffix, as it is drawn. Both callers measure the same
        // way, so box widths and layout spacing agree.
        paintForText.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    private void recalculateTextPosition(int parentWidth, int parentHeight, ArrayList<DrawActionHolder> historyOriginal) {
        // The 10 px margin separates notes on a row and also keeps rows 10 px above the bottom
        // edge.
        int compensationForArrowInterferingColor = 10;
        final int textHeight = 35;

        int offsetForText = 20;
        int prevButtonX = parentWidth - offsetForText;
        int prevButtonY = parentHeight - compensationForArrowInterferingColor;

        // Usually negative, which makes the row step textHeight - textOffset larger than 35; with
        // ascent -28 and descent 7 it is -10, giving a 45 px step.
        int textOffset = (int) ((paintForText.descent() + paintForText.ascent()) / 2);

        List<DrawActionHolder> history = sortedDrawHistory(historyOriginal);

        // Walks the ordered notes from last to first, so the last note lands rightmost on the
        // bottom row. For width 400 and height 600 the start is (380, 590). A 100 px note goes to
        // x=270. A following 300 px note would reach -40, so it wraps to y=545, x=80.
        for (int i = history.size() - 1; i >= 0; i--) {
            DrawActionHolder drawActionHolder = history.get(i);
            if (drawActionHolder.getActionType() == DrawOption.drawText()) {
                int c = compensationForArrowInterferingColor;

                String textToDrawWithCursor = drawActionHolder.getTextToDraw() + " |";
                Rect bounds = getBoundsOfText(textToDrawWithCursor);
                int textWidth = bounds.width();

                prevButtonX = prevButtonX - textWidth - c;
                if (prevButtonX < c) {
                    // not enough room left on this row, continue on the row above
                    prevButtonY = prevButtonY - (textHeight - textOffset);
                    prevButtonX = parentWidth - textWidth - offsetForText;
                }

                drawActionHolder.setX(prevButtonX);
                drawActionHolder.setY(prevButtonY);

            }
        }

        // Rows are contiguous in the ordered list because y only decreases during placement, so a
        // change of y marks a new row.
        int prevParsedButtonY = -1;
        int prevDistance = -1;

        // shift every row so that its first note starts at the left edge
        for (DrawActionHolder drawActionHolder : history) {
            if (drawActionHolder.getActionType() == DrawOption.drawText()) {
                // With the example above, the 545 row's first note at 80 gets distance 70 and
                // moves to x=10, and the 590 row shifts by 260.
                if (prevParsedButtonY == -1 || prevParsedButtonY != drawActionHolder.getY()) {
                    prevParsedButtonY = drawActionHolder.getY();
                    prevDistance = drawActionHolder.getX() - compensationForArrowInterferingColor;
                }
                drawActionHolder.setX(drawActionHolder.getX() - prevDistance);
            }
        }

    }

    private List<DrawActionHolder> sortedDrawHistory(ArrayList<DrawActionHolder> historyOriginal) {
        // The order returned here fixes which notes share a row and how each row reads left to
        // right.
        return DrawingHelper.orderNotes(historyOriginal);
    }

    private void processDrawPathOnCanvas(Canvas canv, Canvas canvasFromView, DrawActionHolder drawActionHolder) {

        // Rebuilds a platform Path from the recorded actions, matching types by enum ordinal;
        // action types other than MOVE_TO and LINE_TO are ignored.
        ArrayList<PathAction> actions = drawActionHolder.getPath().getActions();

        Path pathForDraw = new Path();
        for (PathAction pathAction : actions) {
            int actionType = pathAction.getType();
            if (actionType == PathCustom.PathActionType.MOVE_TO.ordinal()) {
                pathForDraw.moveTo(pathAction.getX(), pathAction.getY());
            } else if (actionType == PathCustom.PathActionType.LINE_TO.ordinal()) {
                pathForDraw.lineTo(pathAction.getX(), pathAction.getY());
            }
        }

        canvasFromView.drawPath(pathForDraw, paintForArrow);
        canv.drawPath(pathForDraw, paintForArrow);
    }

    public Bitmap getBitmapWithShapes() {
        return bitmapWithShapes;
    }

    /**
     * Start and end begin at the same point, so a new rectangle starts with zero size until the
     * first move.
     */
    private void touch_start(float x, float y) {
        mX = x;
        mY = y;

        startPoint = new PointF(x, y);
        endPoint = new PointF(x, y);

        if (useArrowModeActive()) {
            pathForArrow = new PathCustom();
            historyHolder.getDRAW_HISTORY().add(new DrawActionHolder(pathForArrow, color, false));
        } else if (useRectOrEllipseModeActive()) {
            rectForFigure = new RectF();
            analyzeCoordinatesAndSetRectangleForFigure();
            // The entry's type comes from SELECTED_OPTION, which is what distinguishes a rectangle
            // from an ellipse when replayed.
            historyHolder.getDRAW_HISTORY().add(new DrawActionHolder(color, rectForFigure, SELECTED_OPTION));
        }

        historyHolderChanged = true;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // remember last touch position
        mX = x;
        mY = y;
        // Guards against a move arriving before any touch down has set the points.
        if (startPoint != null && endPoint != null) {
            // move end position
            endPoint.x = x;
            endPoint.y = y;

            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                if (useArrowModeActive()) {
                    DrawOnCanvasHelper.changePathVariableForArrowDrawing(pathForArrow, startPoint, endPoint);
                } else if (useRectOrEllipseModeActive()) {
                    analyzeCoordinatesAndSetRectangleForFigure();
                }
            }
        }
    }

    private void touch_up() {
        // Clears the option after each shape, so the next touch goes to the gesture detector
        // unless an option is selected again.
        setSelectedOption(DrawOption.noSpecifiedOption());
    }

    private void analyzeCoordinatesAndSetRectangleForFigure() {
        if (startPoint != null && endPoint != null) {
            float startX = startPoint.x;
            float startY = startPoint.y;

            float endX = endPoint.x;
            float endY = endPoint.y;

            // Normalises the two corners so left <= right and top <= bottom whatever the drag
            // direction. For example, start (200, 100) and end (50, 300) give (50, 100, 200, 300).
            // Equal coordinates fall to the last branch.
            if (startX > endX && startY < endY) {
                //start top right corner
                //moving to bottom left corner

                rectForFigure.set(endX, startY, startX, endY);
            } else if (startX < endX && startY > endY) {
                //start bottom left corner, moving to top right corner
                //moving to top right corner

                rectForFigure.set(startX, endY, endX, startY);
            } else if (startX > endX && startY > endY) {
                //start bottom right corner, moving to top left corner
                //moving to top left corner
                rectForFigure.set(endX, endY, startX, startY);
            } else {
                //start top left corner, moving to bottom right corner.
                //moving to bottom right corner
                rectForFigure.set(startX, startY, endX, endY);
            }
        }
    }

    private boolean useArrowModeActive() {
        return SELECTED_OPTION == DrawOption.drawArrow();
    }

    private boolean useRectOrEllipseModeActive() {
        return SELECTED_OPTION == DrawOption.drawEllipse() || SELECTED_OPTION == DrawOption.drawRectangle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // Forwarded events still return true below, so this view keeps receiving the rest of each
        // gesture.
        if (SELECTED_OPTION == DrawOption.noSpecifiedOption()) {
            gestureDetector.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isDrawTextModeActive()) {
                        drawCallback.drawingStarted(SELECTED_OPTION);
                        touch_start(x, y);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDrawTextModeActive()) {
                        touch_move(x, y);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Unlike down and move, the stop callback also fires in text mode.
                    drawCallback.drawingStopped(SELECTED_OPTION);
                    if (!isDrawTextModeActive()) {
                        touch_up();
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    private boolean isDrawTextModeActive() {
        return SELECTED_OPTION == DrawOption.drawText();
    }

    public void onClickUndo() {
        //do undo only if DRAW_HISTORY.size() > 0
        if (historyHolder.getDRAW_HISTORY().size() > 0) {
            // Undo pops the newest entry onto the undone list, and redo pops it back, so repeated
            // calls replay in reverse order.
            historyHolder.getUndonePaths().add(historyHolder.getDRAW_HISTORY().remove(historyHolder.getDRAW_HISTORY().size() - 1));

            invalidate();
            historyHolderChanged = true;
        }
    }


    public void onClickRedo() {
        if (historyHolder.getUndonePaths().size() > 0) {
            historyHolder.getDRAW_HISTORY().add(historyHolder.getUndonePaths().remove(historyHolder.getUndonePaths().size() - 1));
            invalidate();
            historyHolderChanged = true;
        }
    }

    public int getSELECTED_OPTION() {
        return SELECTED_OPTION;
    }

    public void setSelectedOption(int selectedOption) {
        this.SELECTED_OPTION = selectedOption;
    }

    public String getTextToDraw() {
        return textToDraw;
    }

    public void setTextToDraw(String textToDraw) {
        this.textToDraw = textToDraw;
    }

    public Set<String> getNotes() {
        // A TreeSet returns the note texts sorted and collapses duplicate texts into one.
        Set<String> notes = new TreeSet<>();
        ArrayList<DrawActionHolder> history = historyHolder.getDRAW_HISTORY();
        for (DrawActionHolder drawActionHolder : history) {
            if (drawActionHolder.getActionType() == DrawOption.drawText()) {
                notes.add(drawActionHolder.getTextToDraw());
            }
        }

        return notes;
    }

    public boolean isHistoryHolderChanged() {
        return historyHolderChanged;
    }

    public void clearHolderChanges() {
        this.historyHolderChanged = false;
    }

}
