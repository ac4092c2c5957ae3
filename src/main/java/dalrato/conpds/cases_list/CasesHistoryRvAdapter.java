/*
 * Shows each container item as one row with its code, its date and a caption built from its cached
 * image count, and passes a tap on a row to the Callback with that row's item. The adapter stores
 * the list reference it is given. The activity changes what is shown by installing a new adapter,
 * not by editing that list, so the adapter sends no change notifications.
 */
package dalrato.conpds.cases_list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import functionality.cases_history.CaptionBuilder;
import functionality.cases_history.ContainerItem;

import java.util.List;

import dalrato.conpds.R;

class CasesHistoryRvAdapter extends RecyclerView.Adapter<CasesHistoryRvAdapter.MyViewHolder> {

    private List<ContainerItem> data;
    private Callback callback;
    private Context context;

    CasesHistoryRvAdapter(List<ContainerItem> data, Callback callback, Context context) {
        this.data = data;
        this.callback = callback;
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder looks up the three text views once per inflated row, so binding a recycled
         * row only sets text.
         */
        TextView tv, tvDate, tvPhotosNum;

        MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvPhotosNum = (TextView) itemView.findViewById(R.id.tv_photos_num);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_container_list_item, null, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The item is final so the click listener keeps the item bound at this position; a later
        // rebind of the same holder installs a new listener for the new item.
        final ContainerItem item = data.get(position);
        holder.tv.setText(item.getContCode());
        holder.tvDate.setText(item.getContDate());
        String caption = new CaptionBuilder(context).makeCaption(item.getCachedImagesNumber());
        holder.tvPhotosNum.setText(caption);

        /*
         touch listener for each item
         */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing when the RecyclerView asks for the
        // count.
        if (data == null) {
            return 0;
        }
        return data.size();
    }

}
