/*
 * Static file helpers for images and their companion files. They read and write whole files as
 * bytes or text, copy files, and build companion paths beside an image. Companions are hidden,
 * dot-prefixed files: canvas info is named ".canvas_" + name + ".txt" and a clear copy is
 * ".clear_" + name. The listing methods skip names starting with '.', so companions stay out of
 * upload and gallery lists. getFileInfoByFileForUploadPath scans the image's parent directory to
 * find its companions. The delete helpers clean the default root directory and the current photo
 * session's image paths kept in MyApplication.
 */
package support_classes;

import functionality.save_bitmap_processor.FileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import separated.SeparatedConstants;

import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;

import sytefen.UploadStatusInPathEncoder;

public class FileUtils {
    /**
     * Together with the two prefixes below, this forms companion file names. The leading dot in
     * each prefix is what makes the listing methods skip those companions.
     */
    public static String CANVAS_FILE_EXTENSION = ".txt";
    public static String PREFIX_FOR_CANVAS_INFO_FILE = ".canvas_";
    public static String PREFIX_FOR_CLEAR_FILE = ".clear_";

    /**
     * in case file does not exists it will be created
     *
     * @param bytes
     * @param on_path
     * @throws IOException
     */
    public static void saveByteArrayInFileByPath(byte[] bytes, String on_path) throws IOException {
        // FileOutputStream creates the file or truncates an existing one. Closing it in finally
        // releases the handle even when write throws.
        FileOutputStream fos = new FileOutputStream(on_path);
        try {
            fos.write(bytes);
        } finally {
            fos.close();
        }
    }

    public static byte[] readBytesFromFileSafeMethod(String file_path) {
        try {
            // Returns null on any IOException after printing the stack trace, so callers must
            // check for null.
            return readFile(file_path); // This is a file path
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readFile(String file) throws IOException {
        return readFile(new File(file));
    }

    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // The cast keeps only the low 32 bits. A file of 3,000,000,000 bytes casts to a
            // negative int, the two values differ, and the method throws instead of allocating a
            // wrong-sized array.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            // readFully keeps reading until the array is full. If the file shrinks after length()
            // was read, it throws EOFException.
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        // Both streams are closed by try-with-resources. The destination is created or truncated.
        try (InputStream oInStream = new FileInputStream(srcFile);
             OutputStream oOutStream = new FileOutputStream(destFile)) {
            // Transfer bytes from in to out
            byte[] oBytes = new byte[1024];
            int nLength;
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while ((nLength = oInStream.read(oBytes)) > 0) {
                oOutStream.write(oBytes, 0, nLength);
            }
        }
    }

    public static void copyFile(String srcFilePath, String destFilePath) throws IOException {
        copyFile(new File(srcFilePath), new File(destFilePath));
    }


    /**
     * Copies the image to a ".clear_" companion in the same directory and returns the copy's
     * absolute path. The name is first passed through
     * UploadStatusInPathEncoder.clearUploadingStatus. If that leaves "img.jpg" unchanged,
     * "/d/img.jpg" is copied to "/d/.clear_img.jpg".
     */
    public static String createUnsulliedCopyOfFileByPath(String sulliedImgPath) throws IOException {
        File sulliedFile = new File(sulliedImgPath);

        String fileName = sulliedFile.getName();

        String unsulliedPath = buildPathForUnsulliedImage(
                FileUtils.getParentDirectoryPathForFileName(sulliedFile.getAbsolutePath()), UploadStatusInPathEncoder.clearUploadingStatus(fileName));

        File unsulliedFile = new File(unsulliedPath);

        copyFile(sulliedFile, unsulliedFile);

        return unsulliedFile.getAbsolutePath();
    }

    public static String buildPathForUnsulliedImage(String parentDirectoryPathForFile, String fileName) {
        return parentDirectoryPathForFile + File.separator + FileUtils.PREFIX_FOR_CLEAR_FILE
                + fileName;
    }

    /**
     * Cuts the path at the last separator, so "/a/b/c.jpg" gives "/a/b" and "/c.jpg" gives "".
     * With no separator, lastIndexOf returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public static String getParentDirectoryPathForFileName(String filePath) {
        int lastSlash = filePath.lastIndexOf(File.separator);

        return filePath.substring(0, lastSlash);
    }

    public static void writeStringInFile(String filePath, String text) {
        try {

            File file = new File(filePath);

            // FileWriter overwrites any existing content using the platform default charset. An
            // IOException is printed and swallowed, so the caller gets no signal of failure.
            Writer out = new BufferedWriter(new FileWriter(file));
            try {
                out.write(text);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins lines with '\n' after each one, including the last: "a\r\nb" becomes "a\nb\n". On an
     * IOException it returns whatever was read so far, which may be "".
     */
    public static String readFileByPath(String filePath) {
        File file = new File(filePath);

        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            try {
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    public static String getFileNameWithoutExtension(String filePath) {
        File file = new File(filePath);
        return getFileNameWithoutExtension(file);
    }

    /**
     * Strips only the last extension: "a.b.jpg" gives "a.b" and ".canvas_x.txt" gives ".canvas_x".
     * For ".hidden" the dot is at index 0, so the name comes back whole.
     */
    public static String getFileNameWithoutExtension(File file) {
        String fileName = file.getName();
        int posLastDot = fileName.lastIndexOf(".");
        if (posLastDot > 0) {    // If '.' is not found, or it is the first character, we just return the filename directly
            fileName = fileName.substring(0, posLastDot);   // If '.' is in the middle of the filename, we remove the extension
        }
        return fileName;
    }

    /**
     * A null or empty path, a path that is not a directory, or a listing error all yield an empty
     * array rather than null. The result keeps listFiles order, which is unsorted.
     */
    public static File[] getFilesForUploadList(String dirPath) {
        if (dirPath == null || dirPath.isEmpty())
            return new File[0];

        File dir = new File(dirPath);
        List<File> filesNames = new ArrayList<File>();
        File[] files = dir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.getName().charAt(0) == '.')
                    continue;
                filesNames.add(file);
            }
        }
        return filesNames.toArray(new File[filesNames.size()]);
    }

    public static String[] getFilesNamesForUploadList(String dirPath) {
        // Same filtering as getFilesForUploadList but returns bare names. There is no guard here,
        // so a null dirPath reaches new File and throws NullPointerException.
        File dir = new File(dirPath);
        List<String> filesNames = new ArrayList<String>();
        String[] files = dir.list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                if (file.charAt(0) == '.')
                    continue;
                filesNames.add(file);
            }
        }
        return filesNames.toArray(new String[filesNames.size()]);
    }

    /**
     * our prefix for custom system files .name with (.) doesn't apper in gallery
     *
     * @param dirPath
     * @return
     */
    public static String[] getFilesForGallery(String dirPath) {
        File dir = new File(dirPath);
        List<String> filesNames = new ArrayList<String>();
        String[] files = dir.list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i];

                // One repository lookup per entry, made before the hidden-name check.
                boolean wasUsedForOCR = MyApplication.exifRepository().isImageWasUsedForOCRRecognition(fileName);

                //files from applications folder no need to show still all of them used for OCR
                if (fileName.charAt(0) == '.' || wasUsedForOCR) {
                    // Hidden names and names used for OCR are dropped. The exception is names used
                    // for OCR while a post-OCR config is present; these are kept, even if they
                    // start with '.'.
                    if (wasUsedForOCR && MyApplication.extraActionsConfigFile != null && MyApplication.extraActionsConfigFile.isTherePostOcr()) {
                        filesNames.add(fileName);
                    }

                    continue;
                }

                filesNames.add(fileName);
            }
        }
        // Sorts names in natural String order, so "B.jpg" comes before "a.jpg".
        Collections.sort(filesNames);

        return filesNames.toArray(new String[filesNames.size()]);
    }

    /**
     * Builds path for file that contains input graphics from photo on canvas
     *
     * @param parentPath directory of the file that is getting uploaded to server
     * @param fileName   name of the uploaded file without extension
     * @return path for the InputGraphics file
     */
    public static String buildPathForFileWithCanvasInfo(String parentPath, String fileName) {

        // For example, ("/d", "img") gives "/d/.canvas_img.txt".
        return parentPath + File.separator + FileUtils.PREFIX_FOR_CANVAS_INFO_FILE + fileName
                + FileUtils.CANVAS_FILE_EXTENSION;

    }

    /**
     * For "/d/img.jpg", fileName is "img" and parentPath is "/d". Each hidden entry whose name
     * contains "img" is checked for the two prefixes. The stored paths are rebuilt from fileName,
     * not copied from the matched entry, so the clear path is always "/d/.clear_img.jpg", ending
     * in ".jpg". Matching is by substring, and a later match overwrites an earlier one.
     */
    public static FileInfo getFileInfoByFileForUploadPath(String fileForUploadPath) {
        String fileName = FileUtils.getFileNameWithoutExtension(fileForUploadPath);

        String parentPath = FileUtils.getParentDirectoryPathForFileName(fileForUploadPath);

        File file = new File(parentPath);

        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileForUploadPath(fileForUploadPath);

        String[] files = file.list();

        for (int i = 0; i < files.length; i++) {
            String fileInParent = files[i];

            if (fileInParent.charAt(0) != '.')
                continue;

            if (fileInParent.contains(fileName)) {
                if (fileInParent.contains(FileUtils.PREFIX_FOR_CANVAS_INFO_FILE)) {
                    fileInfo.setFileCanvasInfoPath(FileUtils.buildPathForFileWithCanvasInfo(parentPath, fileName));
                } else if (fileInParent.contains(FileUtils.PREFIX_FOR_CLEAR_FILE)) {
                    fileInfo.setFileClearPath(buildPathForUnsulliedImage(parentPath, fileName + ".jpg"));
                }
            }
        }

        return fileInfo;
    }

    public static boolean deleteFile(String filePath) {
        // Returns false if nothing was deleted, which includes a missing path and a directory that
        // is not empty.
        return new File(filePath).delete();
    }

    /**
     * Returns true as soon as one entry's extension is exactly "jpg". The test is case-sensitive,
     * so "JPG" does not match, and an empty array gives false.
     */
    public static boolean checkDirectory(File[] files) {
        for (int i = 0; i < files.length; i++) {
            String extension = getFileExtension(files[i].getPath());
            if (extension.equals("jpg")) {
                return true;
            }
        }
        return false;
    }

    public static String getFileExtension(String path) {
        // With no dot, lastIndexOf returns -1, so the whole path is returned. The search covers
        // the whole path, not just the name: "/a.b/c" gives "b/c".
        return path.substring((path.lastIndexOf(".")) + 1, path.length());
    }

    public static void deleteDirectoryIfEmpty(File app_directory) {
        // A directory counts as empty when it has no visible entries. Hidden companion files do
        // not count, and they are deleted along with it.
        File[] files_for_upload_list = FileUtils.getFilesForUploadList(app_directory
                .getAbsolutePath());

        if (files_for_upload_list == null || files_for_upload_list != null
                && files_for_upload_list.length == 0) {
            FileUtils.deleteDirectoryRecursively(app_directory);
        }

    }

    public static boolean isNoAnyFilesInRootDirectory(File app_root_directory) {
        // Same emptiness rule as deleteDirectoryIfEmpty: only visible, non-dot entries count.
        File[] files_for_upload_list = FileUtils.getFilesForUploadList(app_root_directory
                .getAbsolutePath());

        return files_for_upload_list == null || files_for_upload_list != null
                && files_for_upload_list.length == 0;
    }

    /**
     * Deletes depth-first so each directory is empty by the time path.delete() runs. The result
     * reflects only that final delete, not whether the children were removed. A path that does not
     * exist returns false.
     */
    public static boolean deleteDirectoryRecursively(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectoryRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Works post-order: subfolders are pruned first, then deletion of the folder itself is
     * attempted. File.delete fails on a folder that still holds files, so only folders that end up
     * empty are removed. The folder passed in is never deleted itself.
     */
    public static void deleteEmptyFolders(File folder) {
        EvLog.u("deleteEmptyFolders");
        File[] entries = folder.listFiles();
        if (entries == null) {
            EvLog.u("deleteEmptyFolders: entries are null");
            return;
        }
        for (File entry : entries) {
            if (entry.isFile()) {
                EvLog.u(String.format("%s is a file", entry.getName()));
                // do nothing
            } else {
                deleteEmptyFolders(entry);
                // here I assume entry is a folder
                // and because it was traversed already (see upper statement)
                // its empty or has only empty folders
                if (entry.delete()) {
                    EvLog.u(String.format("%s removed", entry.getName()));
                }
            }
        }
    }

    public static void deleteAllTempFiles() {
        // Removes each image recorded for the current photo session, then prunes folders under the
        // default root left empty by that.
        for (String path : MyApplication.currentPhotoSessionImages) {
            FileUtils.deleteFile(path);
        }

        FileUtils.deleteEmptyFolders(new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY));
    }

    /* Returns List of paths of all Files included by recursion*/
    public static void listAll(String thePath, ArrayList<String> AllFiles) {

        File theFileOrDir = new File(thePath);
        File[] subs;
        subs = theFileOrDir.listFiles();
        try {
            for (File f : subs) {
                if (f.isFile()) {
                    AllFiles.add(f.getCanonicalPath());
                } else {
                    // Call it on Dirs
                    listAll(f.getCanonicalPath(), AllFiles);
                }
            }
        } catch (Exception e) {
        }
    }

    public static ArrayList<String> getIncludedFiles(String thePath) {
        ArrayList<String> theList = new ArrayList<>();
        FileUtils.listAll(thePath, theList);
        return theList;
    }

    /**
     * Deletes only the regular files directly in the default root, hidden ones included.
     * Subdirectories and their contents are left alone.
     */
    public static void deleteAllTemporaryFilesInRoot() {
        File folderPath = new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY);
        File[] files = folderPath.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isFile()) {
                if (file.delete()) {
                    EvLog.u(String.format("Temp file %s deleted", file.getName()));
                }
            }
        }
    }

}
