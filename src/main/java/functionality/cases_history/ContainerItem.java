/*
 * Snapshot of a container row plus its uploaded-photo count, ordered by its date string.
 */
package functionality.cases_history;

import database.ContainerInfoTable;

public class ContainerItem implements Comparable<ContainerItem>  {

    private int    cachedImagesNumber;
    private String contCode;
    private String contDate;
    private String pathToFolder;


    /**
     * Copies the three fields out of the row, so later changes to the row object do not reach the
     * item.
     */
    public ContainerItem(int cachedImagesNumber, ContainerInfoTable container) {
        this.cachedImagesNumber = cachedImagesNumber;
        this.contCode = container.getContCode();
        this.contDate = container.getContDate();
        this.pathToFolder = container.getPathToFolder();
    }

    public String getContCode() {
        return contCode;
    }

    public String getContDate() {
        return contDate;
    }

    public String getPathToFolder() {
        return pathToFolder;
    }

    public int getCachedImagesNumber() {
        return cachedImagesNumber;
    }


    @Override
    public int compareTo(ContainerItem item) {
        // Plain string order, character by character, ascending; a null date on either side throws
        // NullPointerException.
        return this.contDate.compareTo(item.contDate);
    }
}
