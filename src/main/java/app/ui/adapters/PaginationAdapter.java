/*
 * Lists page labels in a RecyclerView and highlights one of them. onBindViewHolder sets each
 * label's selected state by comparing its position with the selected field. A tap on a row reports
 * that row's adapter position to the optional clickListener. Changing selected does not rebind any
 * rows by itself, so the adapter must be notified for the highlight to move.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.jalvitro.steampowers.R;

public class PaginationAdapter extends RecyclerView.Adapter {

    public final List<String> pages;
    public final LayoutInflater inflater;
    /**
     * Index into pages of the highlighted label. It starts at 0, so the first page is highlighted
     * until the field changes.
     */
    public int selected;
    public OnPageClickListener clickListener;

    public PaginationAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        this.pages = list;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageViewHolder vh = (PageViewHolder) holder;
        String string = pages.get(position);
        vh.numberView.setText(string);
        // Example: with selected = 2, only the row at position 2 gets true. Every other bound row
        // is reset to false, which clears the highlight from reused rows.
        if (selected == position) {
            vh.numberView.setSelected(true);
        } else vh.numberView.setSelected(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.list_row_pagination, parent, false);
        return new PageViewHolder(v);
    }

    public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView numberView;

        public PageViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.numbers);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a row is being removed, and that
            // value is passed on unchanged.
            if (clickListener != null)
                clickListener.onPageClick(getAdapterPosition());
        }
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

}
