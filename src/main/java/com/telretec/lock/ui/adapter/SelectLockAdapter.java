/*
 * Shows each Lock as a row with its nickname and a selected or unselected icon, chosen by the
 * lock's check flag. A row view is inflated once and given a holder stored in its tag, and
 * recycled rows reuse that holder instead of looking up their views again.
 */
package com.telretec.lock.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.R;
import com.telretec.lock.db.Lock;

public class SelectLockAdapter extends BaseListAdapter<Lock> {

	public SelectLockAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.item_select_lock, null);
			holder = new SelectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SelectHolder) convertView.getTag();
		}
		Lock item = getItem(position);
		// Both branches set the icon and the text's selected state, so a recycled row never keeps
		// the previous lock's look.
		if (item.isCheck()) {
			holder.selectIcon.setImageResource(R.mipmap.yixuan);
			holder.lockName.setSelected(true);
		} else {
			holder.selectIcon.setImageResource(R.mipmap.weixuan);
			holder.lockName.setSelected(false);
		}
		holder.lockName.setText(item.getLockNickName());
		return convertView;
	}

	static class SelectHolder {
		@BindView(R.id.lock_name)
		TextView lockName;
		@BindView(R.id.select_icon)
		ImageView selectIcon;

		SelectHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
