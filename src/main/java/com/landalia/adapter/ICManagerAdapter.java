/*
 * Binds a list of FingerprintInfo records to list rows, each showing the record's id and, for
 * enabled records, an icon chosen from the static unlock-way setting read from SettingFrag. The
 * caller supplies the list through the two-argument constructor or setList and calls loadData
 * after changing it. getView inflates a row only when no recycled view is offered and caches the
 * child views in a ViewHolder kept as the row's tag, so recycled rows skip the lookups.
 */
package com.landalia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.fragment.FingerprintInfo;
import com.landalia.fragment.SettingFrag;
import com.prinobex.R;

import java.util.List;

public class ICManagerAdapter extends BaseAdapter {

	Context context;
	/**
	 * Held by reference and exposed through setList and getList, so a caller's edits appear only
	 * once loadData has run.
	 */
	public List<FingerprintInfo> fingerInfos;

	public ICManagerAdapter(Context context) {
		this.context = context;
	}

	public ICManagerAdapter(Context context,
			List<FingerprintInfo> fingerInfos) {
		this.context = context;
		this.fingerInfos = fingerInfos;
	}

	/**
	 * fingerInfos must be set, through the two-argument constructor or setList, before the list asks
	 * for a count.
	 */
	@Override
	public int getCount() {
		Log.e("getCount", "length=" + fingerInfos.size());
		return fingerInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	private int mCurPos = -1;
	public void setSelectItem(int pos){
		mCurPos = pos;
	}
	
	private boolean mAllSel = false;
	public void setSelectAllItem(boolean bEnable){
		mAllSel = bEnable;
	}
	

	class ViewHolder {
		public TextView tv_username;
		public TextView tv_userid;
		public TextView tv_num;
		public ImageView img_source;

		public ImageView getImage() {
			return img_source;
		}

		public void setImage(ImageView img) {
			img_source = img;
		}

		public TextView getNum() {
			return tv_num;
		}

		public void setNum(TextView tnum) {
			tv_num = tnum;
		}

		public TextView getUserName() {
			return tv_username;
		}

		public void setUsername(TextView username) {
			tv_username = username;
		}

		public TextView getUserID() {
			return tv_userid;
		}

		public void setUserid(TextView userid) {
			tv_userid = userid;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means nothing can be recycled, so the row is inflated and its
		// children are found once and stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_manager_item, null);
			holder = new ViewHolder();
			holder.setNum((TextView) convertView
					.findViewById(R.id.tv_num));
			holder.setUsername((TextView) convertView
					.findViewById(R.id.user_name));
			holder.setImage((ImageView) convertView.findViewById(R.id.imageView1));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FingerprintInfo c = fingerInfos.get(position);

		// Colour, visibility and icon are reset on every bind because a recycled row may still
		// show the previous record's state.
		if (c != null) {
			holder.getNum().setText(Integer.toString(c.fingerprintid));
			// For example, a record with fingerprintid 5 and state 1 shows "5" in orange with an
			// icon; any other state shows "5" in black with the icon hidden.
			if (c.state == 1) {// enable
				holder.getNum().setTextColor(context.getResources().getColor(R.color.text_color_orange));
				// SettingFrag.m_unlockway is read each time a row is bound, so after it changes
				// the rows show the new icon only once they are bound again, for example after
				// loadData.
				holder.getImage().setVisibility(View.VISIBLE);
				// unlock way 0 shows the password icon, otherwise the IC card icon
				if(SettingFrag.m_unlockway == 0)
					holder.getImage().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pawman));
				else 
					holder.getImage().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.iccard_icon));
			} else {
				holder.getNum().setTextColor(context.getResources().getColor(R.color.text_color_black));
				// INVISIBLE keeps the icon's space, so enabled and disabled rows line up the same
				// way.
				holder.getImage().setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public void setList(List<FingerprintInfo> fingerInfos) {
		this.fingerInfos = fingerInfos;
	}

	public List<FingerprintInfo> getList() {
		return fingerInfos;
	}

	/**
	 * Makes the list view re-run getCount and getView after the list has been replaced or edited.
	 */
	public void loadData() {
		notifyDataSetChanged();
	}
}
