/*
 * Holds a folder's image count and its path split into segments.
 */
package functionality.cases_list_building;

import java.util.Arrays;
import java.util.List;

public class DirectoryInfo {
    private int countOfImagesInFolder;
    private List<String> partsOfPath;

    DirectoryInfo(int countOfImagesInFolder, String path) {
        this.countOfImagesInFolder = countOfImagesInFolder;

        // A leading slash yields an empty first part, so "/a/b" gives "", "a", "b"; trailing empty
        // parts are dropped.
        String[] parts = path.split("/");
        partsOfPath = Arrays.asList(parts);
    }

    public int getCountOfImagesInFolder() {
        return countOfImagesInFolder;
    }

    public List<String> getPartsOfPath() {
        return partsOfPath;
    }
}
