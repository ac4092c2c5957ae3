/*
 * Runs the history build on an AsyncTask and reports to a callback: first the start, then either
 * the sorted list or an error message. Each call to buildHistoryList creates a new task and keeps
 * only the latest, which release cancels with interruption. A cancelled task reports neither
 * success nor error.
 */
package functionality.cases_history;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import dalrato.conpds.doc.EvLog;

public class CasesHistoryInteractorImpl implements CaseHistoryInteractor {
    private Context context;
    private CasesHistoryCallback callback;
    private CaseHistoryAsync async;

    @Override
    public void release() {
        if (async != null) {
            async.cancel(true);
        }
    }


    public interface CasesHistoryCallback {
        void onError(String message);
        void onStartHistoryBuilding();
        void onHistoryBuildingSuccess(List<ContainerItem> containers);
    }


    /**
     * Static nested class, so it holds only the context and callback handed in, not the outer
     * instance.
     */
    private static class CaseHistoryAsync extends AsyncTask<Void, Void, AsyncTaskResult<List<ContainerItem>>> {
        private boolean isRunning = true;
        private CasesHistoryCallback callback;
        private Context context;

        CaseHistoryAsync(Context context, CasesHistoryCallback casesFragment) {
            this.context = context;
            this.callback = casesFragment;
        }

        @Override
        protected void onCancelled() {
            isRunning = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the callback can show progress
            // first.
            callback.onStartHistoryBuilding();
        }

        @Override
        protected AsyncTaskResult<List<ContainerItem>> doInBackground(Void... params) {
            try {
                EvLog.d("Case history asynk");
                CasesHistoryBuilder casesHistoryBuilder = new CasesHistoryBuilder(context);

                EvLog.d("Case history builder initialized");
                List<ContainerItem> items = casesHistoryBuilder.build();

                return new AsyncTaskResult<>(items);
            } catch (Exception ex) {
                EvLog.d("Case history builder exception");
                return new AsyncTaskResult<>(ex);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<ContainerItem>> result) {
            super.onPostExecute(result);
            if (result.getError() != null) {
                // The callback gets the exception's toString, its class name plus message.
                callback.onError(result.getError().toString());
            } else {
                List<ContainerItem> items = result.getResult();
                callback.onHistoryBuildingSuccess(items);
            }
        }
    }


    public CasesHistoryInteractorImpl(Context context, CasesHistoryCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void buildHistoryList() {
        async = new CaseHistoryAsync(context, callback);
        async.execute();
    }
}
