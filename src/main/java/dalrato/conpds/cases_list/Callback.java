/*
 * Receives the container item the user tapped in the cases list.
 */
package dalrato.conpds.cases_list;

import functionality.cases_history.ContainerItem;

public interface Callback {

    void onClick(ContainerItem item);
}
