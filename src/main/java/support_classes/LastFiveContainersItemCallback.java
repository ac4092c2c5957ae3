/*
 * Callback receiving the position, id and ContainerInfoTable record of a clicked list item.
 */
package support_classes;

import database.ContainerInfoTable;

public interface LastFiveContainersItemCallback {
    public void onContainerItemClickListener(int position, long id, ContainerInfoTable container);
}
