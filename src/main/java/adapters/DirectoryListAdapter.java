/*
 * Binds DirectoryInfo entries to rows built from item_dir_list and shows each entry's path parts
 * as a name and a date, plus an image count label. getView chooses what to fill by how many path
 * parts the entry has, and getImagesCountString turns the count into a padded, localized label.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import functionality.cases_list_building.DirectoryInfo;

import java.util.List;

import dalrato.conpds.R;

public class DirectoryListAdapter extends BaseAdapter {

    List<DirectoryInfo> lstDirInfo;
    Context context;

    public DirectoryListAdapter(List<DirectoryInfo> lstDirInfo, Context context){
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
        if(view == null){
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_dir_list, null);
        }

        TextView tvNameFolder = (TextView) view.findViewById(R.id.tvName);
        TextView tvDateFolder = (TextView) view.findViewById(R.id.tvDateFolder);
        TextView tvImgNumber = (TextView) view.findViewById(R.id.tvImagesNumber);


        DirectoryInfo dirInfo = lstDirInfo.get(position);

        // Path parts are read by position: with three parts, index 1 is the name and index 2 the
        // date; with one part, the date field is cleared so a recycled row shows none.
        List<String> partsOfPath = dirInfo.getPartsOfPath();
        //если путь не из одной единственной папки типа /sdcard/DCIM/ConPDS
        if (partsOfPath.size()==3) {
            tvNameFolder.setText(partsOfPath.get(1));
            tvDateFolder.setText(partsOfPath.get(2));
            tvImgNumber.setText(getImagesCountString(dirInfo.getCountOfImagesInFolder()));
        }

        //если путь только из 1 папки типа ConPDS
        if (partsOfPath.size()==1) {
            tvNameFolder.setText(partsOfPath.get(0));
            tvImgNumber.setText(getImagesCountString(dirInfo.getCountOfImagesInFolder()));
            tvDateFolder.setText("");
        }


        return view;
    }

    /**
     * Uses the singular string for 1 and the plural otherwise, then pads with spaces: 1 gets four
     * trailing spaces, 0 and 2 to 9 get two, 10 and above get none, so 5 yields "5 " + plural + "
     * ".
     */
    private String getImagesCountString(int count){
        String strCount = Integer.toString(count);

        if (count==1)
            return strCount + " " + context.getString(R.string.t_dlg_image) + "    ";
        else {
            if (count<10)
                return strCount + " " + context.getString(R.string.t_dlg_images) + "  ";
            else
                return strCount + " " + context.getString(R.string.t_dlg_images);
        }

    }
}
