/*
 * Shows the photos of one case folder one at a time and lets the user mark them with arrows,
 * rectangles, ellipses and text notes on a DrawingPanel, then saves the marked result.
 * onCreateView finds the folder and the file list from the activity intent, findViewAndInitVars
 * wires the buttons and loads the first photo, and every later move changes positionOfFile and
 * reloads through processSwiping. ExifRepository decides per photo whether the tools are enabled,
 * and stores notes as comments when saving. Unsaved shapes stop any move or exit behind a
 * confirmation dialog that can first run SaveChangesTask in the background. positionOfFile,
 * FILES_FOR_UPLOAD_ARRAY, the two size lists, bitmapForDrawPanel and DRAW_VIEW are shared by all
 * these paths and must stay in step.
 */
package dalrato.conpds.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.splunk.mint.Mint;

import database.ExifRepository;

import fennelio.DrawCallback;
import fennelio.DrawOnCanvasHelper;
import fennelio.DrawOption;
import fennelio.DrawShapesHistoryHolder;
import fennelio.DrawingPanel;

import functionality.exif_helper.ExifInfoItem;
import functionality.save_bitmap_processor.FileInfo;
import functionality.save_bitmap_processor.SaveBitmapProcessor;

import gesture.GestureListenerForGallery;
import gesture.LeftRightGestureListenerCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import server.Config;

import support_classes.DialogHelper;
import support_classes.FileUtils;
import support_classes.MemoryHelper;
import support_classes.OkCancelButtonCallback;
import support_classes.ProgressBarHelper;
import support_classes.ToastHelper;

import dalrato.conpds.R;
import dalrato.conpds.callbacks.OnBackButtonListener;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.utility.CUtility;

import sytefen.UploadStatusInPathEncoder;

public class GalleryFragment extends Fragment implements LeftRightGestureListenerCallback, View.OnClickListener,
        OkCancelButtonCallback, DrawCallback, OnBackButtonListener {

    /**
     * Answers whether a photo is cached or was used for OCR, which decides the tool state, and
     * receives the notes as comments when a photo is saved.
     */
    private final ExifRepository repository = MyApplication.exifRepository();
    private ProgressDialog progressDialog;

    private TextView tvInfo;
    private ImageButton nextImageArrow, previousImageArrow;
    private ImageButton btnArrow, btnRectangle, btnEllipse, btnDelete, btnUndo;
    private Button btnSave, btnCancel;

    /**
     * Folder of the current case. File names from FILES_FOR_UPLOAD_ARRAY are joined to it by plain
     * concatenation, with no separator added.
     */
    private String path;
    /**
     * Bare file names as listed by FileUtils.getFilesForGallery, indexed by positionOfFile;
     * deleting a photo replaces the whole array with a fresh listing.
     */
    private String[] FILES_FOR_UPLOAD_ARRAY;
    /**
     * Stays 0 when no single photo was requested or the requested name is not in the list.
     */
    private int positionOfFile;
    private MyApplication myApp;

    private GestureDetector gestureDetector;
    private DrawingPanel DRAW_VIEW;
    private RelativeLayout rlDrawingPanelHolder;
    private ImageButton[] dashBoardButtonsArray;

    /**
     * normalDrawables and hoveredDrawables are parallel to dashBoardButtonsArray by index (0
     * arrow, 1 rectangle, 2 ellipse); refreshDashBoard depends on that order.
     */
    private Integer[] normalDrawables = {R.drawable.ic_arrow_normal,
            R.drawable.ic_rectangle_normal, R.drawable.ic_ellipse_normal};
    private Integer[] hoveredDrawables = {R.drawable.ic_arrow_hovered,
            R.drawable.ic_rectangle_hovered, R.drawable.ic_ellipse_hovered};

    /**
     * Both lists are handed to loadAnalyzeSizesAndScaleBitmap on each load. The scale list sizes
     * the panel when it is made and the download list goes to SaveChangesTask. processSwiping
     * replaces both with new empty lists before each load.
     */
    private List<Integer> sizesForBitmapAfterScale = new ArrayList<>();
    private List<Integer> sizesForBitmapAfterDownloading = new ArrayList<>();

    /**
     * Id of the tool button that is currently chosen, or -1 when no tool is chosen.
     */
    private int activeButtonId = -1;
    private Bitmap bitmapForDrawPanel = null;
    private Config serverConfig = MyApplication.extraActionsConfigFile;
    private Button btExtra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The folder comes from the case date in the intent plus the global recognition result
        // code. An optional single photo extra chooses which photo opens first.
        final Intent intent = getActivity().getIntent();

        String dateOfCase = intent.getStringExtra("bundle-date-of-case");
        path = CUtility.getFilePathFromRecogResult(dateOfCase, MyApplication.gRecogResultCode);

        String extraForPhoto = intent.getStringExtra("bundle-single-photo");
        if (extraForPhoto != null) {

            // Only the file name part of the extra is matched against the list. Example: list
            // ["a.jpg", "b.jpg"] and extra "/x/b.jpg" give positionOfFile 1; with no match it
            // keeps its current value.
            String filename = new File(extraForPhoto).getName();
            FILES_FOR_UPLOAD_ARRAY = FileUtils.getFilesForGallery(path);

            for (int i = 0; i < FILES_FOR_UPLOAD_ARRAY.length; i++) {
                String fileName = FILES_FOR_UPLOAD_ARRAY[i];
                if (fileName != null && fileName.equals(filename)) {
                    positionOfFile = i;
                    break;
                }
            }

        } else FILES_FOR_UPLOAD_ARRAY = FileUtils.getFilesForGallery(path);

        // An empty folder leaves the screen at once and returns no view, so no listeners are set
        // and no photo is loaded.
        if (FILES_FOR_UPLOAD_ARRAY.length == 0) {
            getActivity().onBackPressed();

            return null;
        }

        View vRootView = inflater.inflate(R.layout.gallery_fragment_with_draw_panel, null);
        findViewAndInitVars(vRootView);
        return vRootView;
    }

    /**
     * btExtra is not given the click listener here; that happens only in
     * checkExifDataAndSetButtonsEnabling for a photo used for OCR when a server config exists.
     */
    private void findViewsAndSetListeners(View vView) {
        rlDrawingPanelHolder = vView.findViewById(R.id.rlDrawingPanelHolder);

        tvInfo = vView.findViewById(R.id.tvGalleryInfo);

        nextImageArrow = vView.findViewById(R.id.ibNextArrowButton);
        previousImageArrow = vView.findViewById(R.id.ibPreviousArrowButton);

        btnArrow = vView.findViewById(R.id.btnArrow);
        btnRectangle = vView.findViewById(R.id.btnRectangle);
        btnEllipse = vView.findViewById(R.id.btnEllipse);

        btnUndo = vView.findViewById(R.id.btnUndo);

        btnSave = vView.findViewById(R.id.btnSave);
        btnCancel = vView.findViewById(R.id.btnCancel);
        btnDelete = vView.findViewById(R.id.btnBasket);
        btExtra = vView.findViewById(R.id.btnExtraAction);

        dashBoardButtonsArray = new ImageButton[]{
                btnArrow, btnRectangle, btnEllipse
        };

        // These nine views all send clicks to onClick, which tells them apart by view id.
        View[] setListenerElements = new View[]{
                nextImageArrow, previousImageArrow, btnArrow, btnRectangle,
                btnEllipse, btnUndo, btnSave, btnCancel, btnDelete
        };

        for (int i = 0; i < setListenerElements.length; i++) {
            setListenerElements[i].setOnClickListener(this);
        }

    }

    /**
     * Order matters: the views must be found before the counter text and the tool states are set,
     * and the gesture detector must exist before loadInfoForFile, because a newly made panel
     * receives it.
     */
    private void findViewAndInitVars(View vRootView) {

        findViewsAndSetListeners(vRootView);

        myApp = (MyApplication) getActivity().getApplicationContext();
        MyApplication.g_curAct = getActivity();

        setGalleryInfoInTextView(tvInfo);

        // The listener calls back into fromLeftToRight and fromRightToLeft on this fragment.
        gestureDetector = new GestureDetector(new GestureListenerForGallery(
                getActivity(), this));

        loadInfoForFile(path + FILES_FOR_UPLOAD_ARRAY[positionOfFile]);

        // DRAW_VIEW stays null when the first bitmap could not be loaded. In that case nothing is
        // added to the holder here; processSwiping adds the panel once a photo loads.
        if (DRAW_VIEW != null) rlDrawingPanelHolder.addView(DRAW_VIEW);
    }

    private void setAlphaAndEnabledToView(View view, boolean enabled, float alpha) {
        view.setAlpha(alpha);
        view.setEnabled(enabled);
    }

    /**
     * Sets the five drawing related buttons together and always hides btExtra, whatever enable is.
     */
    private void changeDrawingCapability(boolean enable, float alpha) {
        setAlphaAndEnabledToView(btnArrow, enable, alpha);
        setAlphaAndEnabledToView(btnRectangle, enable, alpha);
        setAlphaAndEnabledToView(btnEllipse, enable, alpha);
        setAlphaAndEnabledToView(btnUndo, enable, alpha);
        setAlphaAndEnabledToView(btnDelete, enable, alpha);
        btExtra.setVisibility(View.GONE);
    }

    /**
     * Three outcomes: a cached photo gets every tool disabled; a photo used for OCR keeps the
     * shape tools and delete disabled but enables undo and may show the extra notes button; any
     * other photo gets every tool enabled. The path here already has its upload status removed.
     */
    private void checkExifDataAndSetButtonsEnabling(final String path) {
        final File imageFile = new File(path);
        final boolean isCached = repository.isCachedImage(imageFile.getPath());

        if (isCached) {
            changeDrawingCapability(false, 0.5f);
        } else {
            final boolean isUsedForOcr = repository.isImageWasUsedForOCRRecognition(imageFile.getPath());
            if (isUsedForOcr) {
                changeDrawingCapability(false, 0.5f);
                // changeDrawingCapability always hides btExtra, so the visibility set here must
                // come after that call. Without a server config the button stays hidden.
                if (serverConfig != null) {
                    // The button is visible only when the config has a post OCR section, so
                    // showDialogWithExtraActions can read its options.
                    btExtra.setVisibility(serverConfig.getPostOcr() == null ? View.GONE : View.VISIBLE);
                    btExtra.setText(serverConfig.captionPostOcr());
                    btExtra.setOnClickListener(this);
                }
                setAlphaAndEnabledToView(btnUndo, true, 1f);
            } else {
                changeDrawingCapability(true, 1f);
            }
        }
    }

    /**
     * Chooses between two sources. With no canvas info and no clear path, the photo itself is
     * loaded, using pathForFile with its upload status still encoded, and drawing starts from an
     * empty history. Otherwise the clear copy is loaded and the shapes are restored from the JSON
     * at the canvas info path, so earlier marks come back as editable shapes.
     */
    private void loadInfoForFile(String pathForFile) {
        String path = UploadStatusInPathEncoder.clearUploadingStatus(pathForFile);
        checkExifDataAndSetButtonsEnabling(path);
        int activeScreenSize = MyApplication.activeScreenSize;
        FileInfo fileInfoByFileForUploadPath = FileUtils.getFileInfoByFileForUploadPath(path);
        if (fileInfoByFileForUploadPath.getFileCanvasInfoPath() == null && fileInfoByFileForUploadPath.getFileClearPath() == null) {
            bitmapForDrawPanel = DrawOnCanvasHelper.loadAnalyzeSizesAndScaleBitmap(pathForFile,
                    activeScreenSize, sizesForBitmapAfterScale, sizesForBitmapAfterDownloading, getActivity());
            // A failed load returns before the panel is touched, leaving bitmapForDrawPanel null;
            // callers check DRAW_VIEW for null, not the bitmap.
            if (bitmapForDrawPanel == null) return;
            // The panel is made once, sized from the first photo that loads, and is reused for all
            // later photos.
            if (DRAW_VIEW == null)
                DRAW_VIEW = DrawOnCanvasHelper.getDrawingPanel(sizesForBitmapAfterScale, getActivity(), gestureDetector, this);
            DRAW_VIEW.setHistoryHolder(new DrawShapesHistoryHolder());
        } else {
            bitmapForDrawPanel = DrawOnCanvasHelper.loadAnalyzeSizesAndScaleBitmap(fileInfoByFileForUploadPath.getFileClearPath(),
                    activeScreenSize, sizesForBitmapAfterScale, sizesForBitmapAfterDownloading, getActivity());
            if (bitmapForDrawPanel == null) return;
            if (DRAW_VIEW == null)
                DRAW_VIEW = DrawOnCanvasHelper.getDrawingPanel(sizesForBitmapAfterScale, getActivity(), gestureDetector, this);
            DrawShapesHistoryHolder historyHolder = DrawShapesHistoryHolder
                    .fromJson(FileUtils.readFileByPath(fileInfoByFileForUploadPath.getFileCanvasInfoPath()));
            DRAW_VIEW.setHistoryHolder(historyHolder);
        }
        // Both branches end here with a loaded bitmap, since each returns early when the load
        // fails.
        DRAW_VIEW.changeBitmap(bitmapForDrawPanel);
    }

    @Override
    public void onClick(View v) {
        // Without a panel (no photo could be loaded yet) the tools and notes have nothing to draw on.
        if (DRAW_VIEW == null && (Arrays.asList(dashBoardButtonsArray).contains(v) || v == btExtra)) return;
        // Only a tool button can match here, because activeButtonId is reset after any other
        // press. Example: the first tap on rectangle chooses it and keeps its id, and the second
        // tap clears the tool and sets -1.
        if (activeButtonId == v.getId()) {
            DRAW_VIEW.setSelectedOption(DrawOption.noSpecifiedOption());
            activeButtonId = -1;
        } else {
            // The id is stored before the switch so refreshDashBoard below highlights the button
            // that was just chosen.
            activeButtonId = v.getId();
            switch (v.getId()) {
                case R.id.ibNextArrowButton:
                    doRightToLeftSwipe();
                    break;
                case R.id.ibPreviousArrowButton:
                    doLeftToRightSwipe();
                    break;
                case R.id.btnArrow:
                    DRAW_VIEW.setSelectedOption(DrawOption.drawArrow());
                    break;
                case R.id.btnRectangle:
                    DRAW_VIEW.setSelectedOption(DrawOption.drawRectangle());
                    break;
                case R.id.btnEllipse:
                    DRAW_VIEW.setSelectedOption(DrawOption.drawEllipse());
                    break;
                case R.id.btnUndo:
                    processUndoButtonPress();
                    break;
                case R.id.btnSave:
                    onSaveButtonPress();
                    break;
                case R.id.btnCancel:
                    onCancelButtonPress();
                    break;
                case R.id.btnExtraAction:
                    showDialogWithExtraActions();
                    break;
                case R.id.btnBasket:
                    processDeleteButtonPress();
                    break;
                default:
                    break;
            }
        }
        // Repaints the three tool icons from activeButtonId: the chosen one is hovered and the
        // others are normal.
        refreshDashBoard();
        // A chosen tool stays active, so that tapping it again clears it; any other press does not.
        if (!Arrays.asList(dashBoardButtonsArray).contains(v)) activeButtonId = -1;
    }

    /**
     * Offers the server's note options minus the notes already on the panel. The TreeSet sorts and
     * drops duplicates. Example: options ["b", "a", "b"] with the note "a" already placed leave
     * ["b"].
     */
    private void showDialogWithExtraActions() {
        final String[] data = serverConfig.getPostOcr().getOptions();
        Set<String> notes = DRAW_VIEW.getNotes();
        Set<String> dataSet = new TreeSet<String>(Arrays.asList(data));

        dataSet.removeAll(notes);

        final String[] filteredNotes = new String[dataSet.size()];
        int index = 0;
        for (String item : dataSet) {
            filteredNotes[index] = item;
            index++;
        }

        // When every option is already used, a short toast appears and no dialog opens.
        if (filteredNotes.length == 0) {
            ToastHelper.useShortToast(getContext(), getString(R.string.no_items_to_show));
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // For a list item, which is its index into filteredNotes; the cancel button sends
                // the negative BUTTON_NEGATIVE constant, so it cannot clash with an index.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                    default:
                        DRAW_VIEW.drawText(filteredNotes[which]);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.select_note_to_insert).setItems(filteredNotes, listener)
                .setNegativeButton(android.R.string.cancel, listener).show();
    }


    @Override
    public void drawingStarted(int shapeName) {

    }

    @Override
    public void drawingStopped(int shapeName) {
        // Once a shape is finished, its tool button returns to the normal icon. The panel has
        // dropped the tool, so the next tap on it chooses it again.
        activeButtonId = -1;
        if (shapeName == DrawOption.drawArrow()) {
            btnArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_arrow_normal));
        } else if (shapeName == DrawOption.drawRectangle()) {
            btnRectangle.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_rectangle_normal));
        } else if (shapeName == DrawOption.drawEllipse()) {
            btnEllipse.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_ellipse_normal));
        }
    }

    /**
     * After undo, no tool stays chosen, so the next touch on the panel does not begin a shape.
     */
    private void processUndoButtonPress() {
        if (DRAW_VIEW == null) return;
        DRAW_VIEW.onClickUndo();
        DRAW_VIEW.setSelectedOption(DrawOption.noSpecifiedOption());
        activeButtonId = -1;
    }

    /**
     * The dialog only asks; the deletion happens later in dialogOkButtonCallback. The tool is
     * cleared at once, whatever the answer turns out to be.
     */
    private void processDeleteButtonPress() {
        String message = getString(R.string.t_dlg_delete_photo);
        DialogHelper.openMessageDialogWithOkAndCancelButton(message, getActivity(), this);

        if (DRAW_VIEW != null) DRAW_VIEW.setSelectedOption(DrawOption.noSpecifiedOption());
        activeButtonId = -1;
    }

    @Override
    public void dialogOkButtonCallback() {
        // Deletes the photo at positionOfFile as it stands when OK is pressed.
        deleteImageByPath(FILES_FOR_UPLOAD_ARRAY[positionOfFile]);
    }

    /**
     * After the delete, the folder is listed again and the position is adjusted: none left leaves
     * the screen, one left shows index 0, and otherwise the position steps back one unless it is
     * already 0. Example: five photos at index 3 become four at index 2; at index 0 the next photo
     * moves into index 0. Any exception is logged to Mint and shown as a toast.
     */
    private void deleteImageByPath(String filename) {
        try {
            filename = path + filename;
            CUtility.deleteFile(filename);

            // The array is overwritten again straight away by the new listing in
            // checkImagesCountAndSetInTextView.
            FILES_FOR_UPLOAD_ARRAY = deleteElementFromArray(FILES_FOR_UPLOAD_ARRAY, positionOfFile);

            int imagesCount = checkImagesCountAndSetInTextView();

            if (imagesCount == 1) {
                positionOfFile = 0;
                processSwiping();
            } else if (imagesCount == 0) {
                getActivity().onBackPressed();
            } else {
                if (positionOfFile != 0) positionOfFile--;

                processSwiping();
            }

        } catch (Exception e) {
            Mint.logException(e);
            ToastHelper.doInUIThreadShort(e.toString(), getActivity());
        }
    }

    private int checkImagesCountAndSetInTextView() {
        // The case's own folder is listed again. The counter text is refreshed later by
        // processSwiping.
        FILES_FOR_UPLOAD_ARRAY = FileUtils.getFilesForGallery(path);
        return FILES_FOR_UPLOAD_ARRAY.length;
    }

    /**
     * Copies the array into a list and removes one index; an index out of range throws, and
     * deleteImageByPath's catch handles it.
     */
    private String[] deleteElementFromArray(String[] inputArray, int positionOfElement)  {
        List<String> inputList = new ArrayList<>();
        inputList.addAll(Arrays.asList(inputArray));
        inputList.remove(positionOfElement);

        return inputList.toArray(new String[inputList.size()]);
    }

    /**
     * With no callback, a successful save only clears the panel's changed state.
     */
    private void onSaveButtonPress() {
        saveChanges(null);
    }

    /**
     * The task takes the array and positionOfFile as they are at this call. It stores the progress
     * dialog it creates in its own field and leaves the fragment's progressDialog field unchanged.
     */
    private void saveChanges(final SaveChangesTask.Callback callback) {
        new SaveChangesTask(getActivity(), DRAW_VIEW, progressDialog, FILES_FOR_UPLOAD_ARRAY, path,
                sizesForBitmapAfterDownloading, repository, positionOfFile, callback).execute();

    }

    /**
     * As a static nested class it holds no implicit reference to the fragment; everything it uses
     * comes through the constructor.
     */
    private static class SaveChangesTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmapWithShapes = null;
        private DrawShapesHistoryHolder drawHistoryHolder;
        private final String[] FILES_FOR_UPLOAD_ARRAY;
        private int positionOfFile;
        private ProgressDialog progressDialog;
        private Context context;
        private final List<Integer> sizesForBitmapAfterDownloading;
        private final String path;
        private final DrawingPanel DRAW_VIEW;
        private final ExifRepository repository;
        private Callback callback;
        /**
         * Set when bitmap saving throws in the background, and checked in onPostExecute.
         */
        private Exception saveError;

        SaveChangesTask(final Context context, final DrawingPanel drawView, final ProgressDialog progressDialog,
                        final String[] filesForUploadArray, final String path,
                        final List<Integer> sizesForBitmapAfterDownloading, final ExifRepository repository,
                        final int positionOfFile, final Callback callback) {
            this.context = context;
            this.DRAW_VIEW = drawView;
            this.progressDialog = progressDialog;
            this.FILES_FOR_UPLOAD_ARRAY = filesForUploadArray;
            this.path = path;
            this.sizesForBitmapAfterDownloading = sizesForBitmapAfterDownloading;
            this.repository = repository;
            this.positionOfFile = positionOfFile;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bitmap and history are read on the UI thread before the background work starts.
            // An Error here, such as running out of memory, is reported through callback.showError
            // and no progress dialog is shown. Without a panel or after an Error the task is
            // cancelled, so neither the background work nor onPostExecute runs.
            try {
                if (DRAW_VIEW == null) {
                    cancel(true);
                    return;
                }
                bitmapWithShapes = DRAW_VIEW.getBitmapWithShapes();
                drawHistoryHolder = DRAW_VIEW.getHistoryHolder();
            } catch (java.lang.Error e) {
                EvLog.d("Exception in GalleryFragment");
                if (callback != null) callback.showError();
                cancel(true);
                return;
            }
            progressDialog = ProgressBarHelper.getProgressDialogAndStartWithoutCancelListener(progressDialog, context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Rebuilds the full path the same way the fragment does, from the file list and index
            // passed in.
            String filename = FILES_FOR_UPLOAD_ARRAY[positionOfFile];
            filename = path + filename;
            SaveBitmapProcessor bitmapProcessor = new SaveBitmapProcessor(filename, bitmapWithShapes,
                    drawHistoryHolder, sizesForBitmapAfterDownloading, context);
            // Notes are written to the repository before the bitmap is saved, so they stay stored
            // even if the bitmap save fails. An empty note list leaves the repository untouched.
            final List<String> notes = getComments();
            if (!notes.isEmpty()) {
                final ExifInfoItem exif = repository.getExifByPathOrCreate(filename);
                exif.setComments(notes);
                repository.update(filename, exif);
            }
            try {
                bitmapProcessor.operateBitmapSaving();
            } catch (Exception e) {
                e.printStackTrace();
                saveError = e;
            }
            return null;
        }

        private List<String> getComments() {
            return drawHistoryHolder.getComments();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ProgressBarHelper.stopProgressBar(progressDialog);
            // A failed save is shown and keeps the changes, so leaving the photo still asks.
            if (saveError != null) {
                ToastHelper.useLongToast(context, saveError.toString());
                return;
            }
            DRAW_VIEW.clearHolderChanges();
            if (callback != null) callback.success();
        }

        /**
         * success runs after a save without error; showError runs only when reading the panel
         * throws an Error in onPreExecute.
         */
        interface Callback {
            void success();

            void showError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panel's resources and the current bitmap are released when the fragment is
        // destroyed; the isRecycled check skips a bitmap that processSwiping already released.
        MemoryHelper.recycleDrawingPanel(DRAW_VIEW);
        if (bitmapForDrawPanel != null && !bitmapForDrawPanel.isRecycled()) {
            bitmapForDrawPanel.recycle();
        }
    }

    /**
     * The tool is cleared before the activity handles back.
     */
    private void onCancelButtonPress() {
        if (DRAW_VIEW != null) DRAW_VIEW.setSelectedOption(DrawOption.noSpecifiedOption());
        getActivity().onBackPressed();
    }

    /**
     * The loop index ties each button to its icons. Example: with activeButtonId equal to
     * btnRectangle's id, index 1 gets the hovered rectangle icon and the arrow and ellipse get
     * their normal icons.
     */
    private void refreshDashBoard() {
        for (int i = 0; i < dashBoardButtonsArray.length; i++) {
            ImageButton imageButton = dashBoardButtonsArray[i];
            if (imageButton.getId() == activeButtonId) {
                setDrawOptionButtonBackGround(imageButton, hoveredDrawables[i]);
            } else {
                setDrawOptionButtonBackGround(imageButton, normalDrawables[i]);
            }
        }
    }

    private void setDrawOptionButtonBackGround(ImageButton imageButton, int resId) {
        Drawable drawable =
                getResources().getDrawable(resId);
        imageButton.setBackgroundDrawable(drawable);
    }

    /**
     * The counter is 1-based: index 0 of three photos shows "1 / 3".
     */
    private void setGalleryInfoInTextView(TextView target) {
        String info = Integer.toString(positionOfFile + 1) + " / "
                + Integer.toString(FILES_FOR_UPLOAD_ARRAY.length);
        target.setText(info);
    }

    @Override
    public void fromLeftToRight() {
        doLeftToRightSwipe();
    }

    @Override
    public void fromRightToLeft() {
        doRightToLeftSwipe();
    }

    /**
     * Moves to the previous photo and does nothing at the first one. With unsaved changes it asks
     * first, and the done action calls this method again, which moves once the changes have been
     * saved or dropped.
     */
    private void doLeftToRightSwipe() {
        if (positionOfFile - 1 >= 0) {
            if (DRAW_VIEW == null || !DRAW_VIEW.isHistoryHolderChanged()) {
                positionOfFile--;

                processSwiping();
            } else {
                showConfirmationDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doLeftToRightSwipe();
                    }
                });
            }
        }
    }

    /**
     * Moves to the next photo the same way as doLeftToRightSwipe, and does nothing at the last
     * one. A NullPointerException during the move is printed and the swipe is dropped.
     */
    private void doRightToLeftSwipe() {
        try {
            if (positionOfFile + 1 < FILES_FOR_UPLOAD_ARRAY.length) {
                if (DRAW_VIEW == null || !DRAW_VIEW.isHistoryHolderChanged()) {
                    positionOfFile++;
                    processSwiping();
                } else {
                    showConfirmationDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doRightToLeftSwipe();
                        }
                    });
                }
            }
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void processSwiping() {
        setGalleryInfoInTextView(tvInfo);
        String pathForImage = path + FILES_FOR_UPLOAD_ARRAY[positionOfFile];
        // The current bitmap is recycled before the next one is loaded; there is none after a photo
        // that could not be loaded. The size lists are replaced so the next load starts from empty
        // lists.
        if (bitmapForDrawPanel != null) bitmapForDrawPanel.recycle();
        sizesForBitmapAfterScale = new ArrayList<>();
        sizesForBitmapAfterDownloading = new ArrayList<>();
        loadInfoForFile(pathForImage);
        // A panel first made here, because the opening photo could not be loaded, is shown now.
        if (DRAW_VIEW != null && DRAW_VIEW.getParent() == null) rlDrawingPanelHolder.addView(DRAW_VIEW);
    }


    /**
     * Returns whether the confirmation dialog was shown; when no dialog is needed it returns false
     * and the back press is not handled here.
     */
    @Override
    public boolean onBackPressed() {
        return showConfirmationDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });
    }

    private boolean showConfirmationDialog(final View.OnClickListener doneAction) {
        // No panel or nothing unsaved means there is no dialog, and the caller proceeds on its own.
        if (DRAW_VIEW == null || !DRAW_VIEW.isHistoryHolderChanged()) return false;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes saves first, and only a successful save clears the changes and runs the done
                // action. No marks the changes as handled without saving and runs the action at
                // once. The neutral button has no listener, so it only closes the dialog and the
                // move or exit does not happen.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        saveChanges(new SaveChangesTask.Callback() {
                            @Override
                            public void success() {
                                DRAW_VIEW.clearHolderChanges();
                                if (doneAction != null) {
                                    // The done actions passed in here ignore the view argument, so
                                    // null is enough.
                                    doneAction.onClick(null);
                                }
                            }

                            @Override
                            public void showError() {
                                ToastHelper.useLongToast(getActivity(), getActivity().getResources()
                                        .getString(R.string.t_tst_error_out_of_memory_msg));
                            }
                        });
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        DRAW_VIEW.clearHolderChanges();
                        if (doneAction != null) {
                            doneAction.onClick(null);
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.confirmation).setMessage(R.string.msg_you_added_notes)
                .setPositiveButton(R.string.t_dlg_yes, dialogClickListener)
                .setNegativeButton(R.string.t_dlg_no, dialogClickListener)
                .setNeutralButton(R.string.cancel, null).show();
        return true;
    }

    private void closeFragment() {
        // The save or the dialog can finish after the fragment has left its activity, and then
        // there is nothing to go back from.
        if (getActivity() == null) {
            return;
        }
        getActivity().onBackPressed();
    }

    /**
     * Declining the delete dialog needs no action, because the tool was already cleared when the
     * dialog opened.
     */
    @Override
    public void dialogCancelButtonCallback() {

    }
}
