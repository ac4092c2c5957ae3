/*
 * Lists the container cases built by the history interactor and lets the user narrow them by code
 * through a search box. The interactor reports back through casesHistoryCallback: the start shows
 * the progress dialog, success stores the list and shows it, and an error shows a toast. Each
 * search change builds a new adapter over either the full list or a filtered copy. Tapping a row
 * formats the container code into a shared static, opens the image screen for that case's folder
 * and closes this list.
 */
package dalrato.conpds.cases_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import functionality.cases_history.CaseHistoryInteractor;
import functionality.cases_history.CasesHistoryInteractorImpl;
import functionality.cases_history.ContainerItem;

import java.util.ArrayList;
import java.util.List;

import support_classes.StringHelper;
import support_classes.ToastHelper;

import dalrato.conpds.ActivityTakeMoreImages;
import dalrato.conpds.R;
import dalrato.conpds.doc.CConstant;
import dalrato.conpds.doc.EvLog;
import dalrato.conpds.doc.MyApplication;
import dalrato.conpds.view.CProgressDlg;

public class ContainerListActivity extends FragmentActivity implements Callback, SearchView.OnQueryTextListener {

    private CProgressDlg progressDlg;
    private RecyclerView rv;
    // Empty until the history is built, so a search typed before then, or after it failed, finds
    // nothing.
    private List<ContainerItem> containers = new ArrayList<>();
    private CaseHistoryInteractor interactor;
    private SearchView search;

    /**
     * Each of success and error dismisses the dialog that the start callback opened.
     */
    private CasesHistoryInteractorImpl.CasesHistoryCallback casesHistoryCallback = new CasesHistoryInteractorImpl.CasesHistoryCallback() {
        @Override
        public void onStartHistoryBuilding() {
            progressDlg.show();
        }

        @Override
        public void onHistoryBuildingSuccess(List<ContainerItem> containers) {
            consumeQueriedCasesHistory(containers);
        }

        @Override
        public void onError(String cause) {
            ToastHelper.useLongToast(ContainerListActivity.this,
                    "Exception occurred during cases history building: " + cause);
            progressDlg.dismiss();
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, ContainerListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_list);
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The dialog must exist before the interactor is created, because the history callbacks
        // show and dismiss it.
        progressDlg = new CProgressDlg(this);

        /*
         start cases history building
         */
        interactor = new CasesHistoryInteractorImpl(this, casesHistoryCallback);
        EvLog.d("Case history preparing");
        interactor.buildHistoryList();
        EvLog.d("Case history has built");

        search = (SearchView) findViewById(R.id.search_view);
        search.setOnQueryTextListener(this);
    }

    /**
     * On an empty result only a toast is shown and the adapter is left as it was; the dialog is
     * dismissed on both paths.
     */
    private void consumeQueriedCasesHistory(List<ContainerItem> containers) {
        this.containers = containers;
        if (containers.size() == 0) {
            ToastHelper.useLongToast(ContainerListActivity.this, getString(R.string.msg_no_cases));
        } else {
            updateList(this.containers);
        }
        progressDlg.dismiss();
    }

    /**
     * The code is cleaned by the two StringHelper passes before its length is checked, so the
     * check sees the cleaned text.
     */
    @Override
    public void onClick(ContainerItem item) {
        String code = StringHelper.getStrWithOutBadSpaceASCI(item.getContCode());
        code = StringHelper.getStrWithOutBadLineASCI(code);

        // An 11-character code is split 4-6-1 with spaces, e.g. ABCD1111111 becomes ABCD 111111 1,
        // the same form as CConstant.DEFAULT_CONTAINER_CODE; codes of any other length pass
        // through unchanged.
        if (code.length() == 11) {
            code = code.substring(0, 4) + " " + code.substring(4, 10) + " " + code.substring(10);
        }
        // The code travels through this static field rather than the intent, so the next screen
        // must read MyApplication.gRecogResultCode.
        MyApplication.gRecogResultCode = code;

        Intent i = new Intent(ContainerListActivity.this, ActivityTakeMoreImages.class);
        i.putExtra(CConstant.DATE_OF_CASE, item.getContDate());
        i.putExtra(CConstant.INTENT_PATH, item.getPathToFolder());
        i.putExtra(CConstant.PATH_TO_DIRECTORY_WITH_IMAGES, item.getPathToFolder());
        startActivity(i);
        // Finishing removes the list from the back stack, so Back from the image screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (interactor != null) {
            interactor.release();
        }
        super.onDestroy();
    }

    /**
     * Returning true tells the SearchView the submit was handled, so only the keyboard is hidden
     * and no default search action runs.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The query is upper-cased but the codes are not, and contains() is case-sensitive, so
        // "abc" becomes "ABC" and matches only codes with upper-case ABC in them.
        if (query != null && !query.isEmpty()) {
            updateList(filter(containers, query.toUpperCase()));
            return true;
        }
        // Clearing the query restores the full list; returning false leaves any further handling
        // to the SearchView.
        rv.setAdapter(new CasesHistoryRvAdapter(containers, this, this));
        return false;
    }

    private void updateList(List<ContainerItem> containers) {
        CasesHistoryRvAdapter adapter = new CasesHistoryRvAdapter(containers, this, this);
        rv.setAdapter(adapter);
    }

    /**
     * Builds a new list and leaves the stored containers untouched, so clearing the search can
     * still show every item.
     */
    private List<ContainerItem> filter(List<ContainerItem> cont, String query) {
        List<ContainerItem> filteredContainers = new ArrayList<>();
        for (ContainerItem c : cont) {
            if (c.getContCode().contains(query)) {
                filteredContainers.add(c);
            }
        }
        return filteredContainers;
    }
}
