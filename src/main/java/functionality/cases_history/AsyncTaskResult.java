package functionality.cases_history;

/**
 * Result of a background task: either a value or the exception that stopped it. Top-level so the
 * simple name is not taken by AsyncTask's private nested class of the same name.
 */
public class AsyncTaskResult<T> {
    private T result;
    private Exception error;

    public AsyncTaskResult(T result) {
        this.result = result;
    }

    public AsyncTaskResult(Exception error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
