/*
 * Backs a list of time strings shown in swipe-menu rows, each with a delete button. addData
 * appends, addDatas replaces the whole list, and every change calls notifyDataSetChanged so the
 * ListView redraws. getView recycles rows through a ViewHolder kept in the view's tag. A delete
 * click does not remove anything by itself; it is forwarded to the registered OnDeleteClickInter,
 * which can then call removeData.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class NBLeavingTimeAdt extends android.widget.BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * getDatas returns this same instance, so edits made through it skip notifyDataSetChanged.
	 */
	private List<String> mTimeList = new ArrayList<>();

	private OnDeleteClickInter mOnDeleteClickInter;

	public NBLeavingTimeAdt(Context mContext) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	public void addData(String data) {
		mTimeList.add(data);
		notifyDataSetChanged();
	}

	public void addDatas(List<String> datas) {
		mTimeList.clear();
		mTimeList.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * The position must be in range or List.remove throws; later items shift down by one and the
	 * redraw rebinds their rows.
	 */
	public void removeData(int position) {
		mTimeList.remove(position);
		notifyDataSetChanged();
	}

	public List<String> getDatas() {
		return mTimeList;
	}

	public void setOnDeleteClickInter(OnDeleteClickInter onDeleteClickInter) {
		this.mOnDeleteClickInter = onDeleteClickInter;
	}

	public interface OnDeleteClickInter {
		public void onItemClick(View view, int position);
	}

	@Override
	public int getCount() {
		return mTimeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTimeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.listitem_leaving_time, null);

			holder = new ViewHolder();
			holder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
			holder.tvTime = convertView.findViewById(R.id.tv_time);
			holder.tvDelete = convertView.findViewById(R.id.tv_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String time = mTimeList.get(position);
		// A new listener is set on each bind because a recycled row may have shown another
		// position before.
		holder.tvDelete.setOnClickListener(new OnDeleteListener(position));
		holder.tvTime.setText(time);

		return convertView;
	}

	private class ViewHolder {
		private SwipeMenuLayout swipeMenuLayout;

		private TextView tvTime;
		private TextView tvDelete;
	}

	private class OnDeleteListener implements View.OnClickListener {

		private int position;

		public OnDeleteListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (null != mOnDeleteClickInter) {
				mOnDeleteClickInter.onItemClick(v, position);
			}
		}

	}
}
