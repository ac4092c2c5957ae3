package functionality.cases_list_building;

import database.ExifRepository;

import functionality.exif_helper.ExifInfoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import separated.SeparatedConstants;

import support_classes.FileUtils;

import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.MyApplication;

/**
 * Results build up in dirList, so each getFilesFromDirectory call adds to the same list.
 */
public class CasesListBuilder {
    private List<DirectoryInfo> dirList;
    private int countOfFiles;
    private ExifRepository repository = MyApplication.exifRepository();

    public CasesListBuilder() {
        dirList = new ArrayList<>();
    }

    /**
     * Collects the folders under the root directory that contain not yet uploaded photos.
     */
    public List<DirectoryInfo> getFilesFromDirectory() {
        //Provide the directory from which the files are read
        File directory = new File(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY);
        if (!directory.exists())
            return dirList;

        //Get the list of files present in the specified directory
        File[] files = directory.listFiles();

        // Only top-level folders with these names are skipped; deeper folders with the same names
        // are still parsed.
        files = deleteFailureFolderFromDirsList(files);


        for (File file : files) { //Check if the read item is a file or a directory
            parseDirectory(file);
        }

        return dirList;
    }


    private File[] deleteFailureFolderFromDirsList(File[] files) {
        ArrayList<File> list = new ArrayList<>();

        for (File file : files) {
            if( !file.getName().equals(CConstant.FAILURE_FOLDER_NAME) &&
                !file.getName().equals(CConstant.OCR_SUCCESS_DIR)) {
                list.add(file);
            }
        }

        return list.toArray(new File[list.size()]);
    }


    /**
     * парсим текущую папку
     *
     * @param dirName - папка, которую парсим
     */
    private void parseDirectory(File dirName) {
        if (dirName.isDirectory()) {
            // Assumes the folder path starts with the root path; the remainder is the part below
            // the root.
            String pathSegment = dirName.getPath().substring(SeparatedConstants.STR_DEFAULT_ROOTDIRECTORY.length());
            File[] files = FileUtils.getFilesForUploadList(dirName.getAbsolutePath());
            // Children are handled first. The files count into countOfFiles, which starts at 0 for
            // this folder; the count of the folder above is set back afterwards.
            int countOfParent = countOfFiles;
            countOfFiles = 0;
            for (File file : files) {
                parseDirectory(file);
            }

            if (countOfFiles > 0) {
                // Turns encoded spaces back into plain spaces.
                pathSegment = pathSegment.replaceAll("%20", " ");
                DirectoryInfo item = new DirectoryInfo(countOfFiles, pathSegment);
                dirList.add(item);
                countOfFiles = 0;
            }
            countOfFiles = countOfParent;
        }

        if (dirName.isFile()) {
            ExifInfoItem infoItem = repository.getByPath(dirName.getPath());
            // Counts only files that have an exif record not yet marked uploaded.
            if ((infoItem != null) && (!infoItem.isUploaded())) {
                countOfFiles++;
            }
        }
    }
}
