/*
 * Contract for starting the history build and releasing its background work.
 */
package functionality.cases_history;

public interface CaseHistoryInteractor {

    void release();

    void buildHistoryList();
}
