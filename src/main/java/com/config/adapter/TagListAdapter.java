/*
 * Lists tags, each with a toggleable chosen mark, and can filter them by name. tagList holds the
 * rows shown and chooseTagList the selection. addChooseTag moves one tag in or out of the
 * selection and rebinds its row. onBindViewHolder shows a status icon for chosen tags and an add
 * icon for the rest.
 */
package com.config.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends BaseAdapter<TagListAdapter.ViewHolder> {

    ArrayList<Tag> tagList = new ArrayList<>();
    /**
     * Membership is tested with contains, so Tag equality decides whether two tags count as the
     * same choice.
     */
    ArrayList<Tag> chooseTagList = new ArrayList<>();
    public void setData(List<Tag> tagList) {
        this.tagList.clear();
        this.tagList.addAll(tagList);
        notifyDataSetChanged();
    }

    /**
     * Returns the selection size after toggling; for example, choosing a second tag returns 2, and
     * tapping it again returns 1.
     */
    public int addChooseTag(int tagIndex) {
        Tag tag = tagList.get(tagIndex);
        if (chooseTagList.contains(tag)) {
            chooseTagList.remove(tag);
        } else {
            chooseTagList.add(tag);
        }
        notifyItemChanged(tagIndex);
        return chooseTagList.size();
    }

    /**
     * Returns the live list, not a copy, so caller edits change the selection without redrawing
     * any rows.
     */
    public ArrayList<Tag> getChooseTagList() {
        return chooseTagList;
    }

    public void clearChoose() {
        chooseTagList.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps tags whose names contain the key, ignoring case, and the result replaces the list
     * shown. Each call therefore filters what is currently shown, and chosen tags stay in the
     * selection even after they are filtered out.
     */
    public void filterSearchKey(String key) {
        setData(Stream.of(tagList).filter(tag -> tag.getTagName().toLowerCase().contains(key.toLowerCase())).collect(Collectors.toList()));
    }

    @NonNull
    @Override
    public TagListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_list, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The superclass bind runs before the name and icon are set.
        super.onBindViewHolder(holder, position);
        holder.tvTagName.setText(tagList.get(position).getTagName());
        if (chooseTagList.contains(tagList.get(position))) {
            holder.ivTagAdd.setImageResource(R.mipmap.bt_status_icon);
        } else {
            holder.ivTagAdd.setImageResource(R.drawable.vector_add_24);
        }
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTagName;
        private ImageView ivTagAdd;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTagName = itemView.findViewById(R.id.tv_tag_name);
            ivTagAdd = itemView.findViewById(R.id.iv_tag_add);
        }
    }
}
