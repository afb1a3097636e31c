/*
 * Recycler adapter for a strip of category names with one highlighted entry. currentIndex marks
 * the highlighted row, and setCurrentIndex rebinds only the old and new rows. onBindViewHolder
 * paints that row with the background color and white text, and every other row transparent with
 * the normal text color.
 */
package com.config.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.config.R;

import java.util.List;

public class TagCategoryAdapter extends BaseAdapter<TagCategoryAdapter.ViewHolder> {


    /**
     * Held by reference, not copied, so outside edits appear only after the next notify.
     */
    List<String> tagCategoryList;
    /**
     * Starts at 0, so the first row is highlighted before any call to setCurrentIndex.
     */
    int currentIndex;

    public TagCategoryAdapter(List<String> tagCategoryList) {
        this.tagCategoryList = tagCategoryList;
    }

    public void setData(List<String> tagCategoryList) {
        this.tagCategoryList = tagCategoryList;
        notifyDataSetChanged();
    }

    /**
     * Only the previous and new positions are notified, so just those two rows rebind; passing the
     * current index notifies the same row twice.
     */
    public void setCurrentIndex(int currentIndex) {
        int lastIndex = this.currentIndex;
        this.currentIndex = currentIndex;
        notifyItemChanged(lastIndex);
        notifyItemChanged(this.currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // onBindViewHolder reads its colors through the context stored here; binding always
        // follows creation, so it is set by then.
        this.mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_category, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The superclass bind runs first, before this row's text and colors are set.
        super.onBindViewHolder(holder, position);
        holder.tvTagCategory.setText(tagCategoryList.get(position));
        if (position == currentIndex) {
            holder.tvTagCategory.setBackgroundColor(mContext.getResources().getColor(R.color.colorBg));
            holder.tvTagCategory.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.tvTagCategory.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            holder.tvTagCategory.setTextColor(mContext.getResources().getColor(R.color.colorText));
        }
    }

    @Override
    public int getItemCount() {
        return tagCategoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTagCategory;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTagCategory = itemView.findViewById(R.id.tv_tag_category);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
