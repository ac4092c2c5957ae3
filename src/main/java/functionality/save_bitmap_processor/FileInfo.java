/*
 * Holds three related file paths for one saved image. SaveBitmapProcessor reads them to tell first
 * saves from later ones: both clear and canvas-info paths being null marks an image never saved
 * before.
 */
package functionality.save_bitmap_processor;

public class FileInfo {

    /**
     * Path that is restored from the clear copy and merged into on later saves.
     */
    private String fileForUploadPath;
    /**
     * Copy used to restore the upload file before each later save.
     */
    private String fileClearPath;
    /**
     * File receiving the draw-history JSON.
     */
    private String fileCanvasInfoPath;

    public FileInfo() {

    }

    public FileInfo(String fileForUploadPath, String fileClearPath, String fileCanvasInfoPath) {
        this.fileForUploadPath = fileForUploadPath;
        this.fileClearPath = fileClearPath;
        this.fileCanvasInfoPath = fileCanvasInfoPath;
    }

    public String getFileForUploadPath() {
        return fileForUploadPath;
    }

    public void setFileForUploadPath(String fileForUploadPath) {
        this.fileForUploadPath = fileForUploadPath;
    }

    public String getFileClearPath() {
        return fileClearPath;
    }

    public void setFileClearPath(String fileClearPath) {
        this.fileClearPath = fileClearPath;
    }

    public String getFileCanvasInfoPath() {
        return fileCanvasInfoPath;
    }

    public void setFileCanvasInfoPath(String fileCanvasInfoPath) {
        this.fileCanvasInfoPath = fileCanvasInfoPath;
    }
}
