/*
 * Shows the contactName of each Contact held in the shared FList singleton as one row of a list
 * view. The row count is cached in onlineNum and refreshed only in the constructor and in
 * notifyDataSetChanged, so changes to FList appear only after that call. Other threads can trigger
 * the refresh by sending any message to the handler.
 */
package com.landalia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.prinobex.R;

public class SettingDevAdapter extends BaseAdapter {

	Context context;

	private int onlineNum;// 好友的数量
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the adapter; any
	 * message, whatever its content, just refreshes the list.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			notifyDataSetChanged();
			return true;
		}
	});

	public SettingDevAdapter(Context context) {
		this.context = context;
		onlineNum = FList.getInstance().size();
	}

	@Override
	public int getCount() {
		return onlineNum ;
	}

	@Override
	public Contact getItem(int position) {
		return FList.getInstance().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Positions below the current FList size get type 1, and the rest get 0. Because getCount uses
	 * the cached count, a position can reach past the size if FList shrinks before the next
	 * refresh.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position >= FList.getInstance().size()) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class ViewHolder {
		private TextView mDevName;

		public TextView getName() {
			return mDevName;
		}

		public void setName(TextView name) {
			mDevName = name;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_setting_item, null);
			holder = new ViewHolder();
			TextView name = (TextView) convertView.findViewById(R.id.name);

			holder.setName(name);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Contact c = FList.getInstance().get(position);

		if (c != null) {
			holder.getName().setText(c.contactName);
		}
		return convertView;
	}

	/**
	 * Refreshes the cached count before the base class tells the list view to redraw, so getCount
	 * matches FList.
	 */
	@Override
	public void notifyDataSetChanged() {
		onlineNum = FList.getInstance().size();
		super.notifyDataSetChanged();
	}

}
