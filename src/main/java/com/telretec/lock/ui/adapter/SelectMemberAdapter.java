/*
 * Shows each lock member as a row with the member's nickname and a checkmark when its check flag
 * is set, reusing the lock-selection row layout. New rows get a holder in their tag, and recycled
 * rows take it back from there without any fresh view lookups.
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
import com.telretec.lock.bean.SyncLockMemberInfo;

public class SelectMemberAdapter extends BaseListAdapter<SyncLockMemberInfo.LockMemberInfo> {

	public SelectMemberAdapter(Context ctx) {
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
		SyncLockMemberInfo.LockMemberInfo item = getItem(position);
		if (item.isCheck) {
			holder.selectIcon.setBackgroundResource(R.mipmap.yixuan);
			holder.lockName.setSelected(true);
		} else {
			// Unchecked rows clear the icon's background instead of setting another picture, which
			// wipes a checkmark left over on a recycled row.
			holder.selectIcon.setBackground(null);
			holder.lockName.setSelected(false);
		}
		holder.lockName.setText(item.membernickname);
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
