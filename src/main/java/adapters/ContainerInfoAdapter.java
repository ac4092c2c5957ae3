/*
 * Binds a list of ContainerInfoTable rows to list rows built from item_cont_info_list, one row per
 * entry, showing each entry's code and date. getCount and getItem read the same list the caller
 * passed in, so edits to that list appear once the adapter is refreshed.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import database.ContainerInfoTable;

import java.util.List;

import support_classes.StringHelper;

import dalrato.conpds.R;

public class ContainerInfoAdapter extends BaseAdapter {

    List<ContainerInfoTable> lstDirInfo;
    Context context;

    public ContainerInfoAdapter(List<ContainerInfoTable> lstDirInfo, Context context){
        this.lstDirInfo = lstDirInfo;
        this.context =context;
    }

    public int getCount() {
        return lstDirInfo.size();
    }



    public Object getItem(int position) {
        return lstDirInfo.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is and only a null view is inflated; both text fields are
        // overwritten below, so no stale text from an earlier entry remains.
        if(view == null){
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_cont_info_list, null);
        }

        TextView tvNameFolder = (TextView) view.findViewById(R.id.tvName);
        TextView tvDateFolder = (TextView) view.findViewById(R.id.tvDateFolder);

        ContainerInfoTable dirInfo = lstDirInfo.get(position);

        tvNameFolder.setText(StringHelper.getStrWithOutBadSpaceASCI(dirInfo.getContCode()));
        tvDateFolder.setText(dirInfo.getContDate());


        return view;
    }
}
