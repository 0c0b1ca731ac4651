/*
 * Lists lock members with their nickname and a text saying when each may use the lock, built from
 * the member's validity type. Rows are inflated and their two text views looked up once, then the
 * holder rides in the view's tag for recycled rows.
 */
package com.telretec.lock.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretec.lock.R;
import com.telretec.lock.bean.SyncLockMemberInfo;
import com.telretec.lock.bluetooth.BluetoothUtils;

import java.util.Locale;

public class UserManagerAdapter extends BaseListAdapter<SyncLockMemberInfo.LockMemberInfo> {

	public UserManagerAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_user_manager_listview, null);
			holder.userNameTv = (TextView) convertView.findViewById(R.id.item_user_manager_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.item_user_manager_time);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		SyncLockMemberInfo.LockMemberInfo bean = getItem(position);

		holder.userNameTv.setText(bean.membernickname);
		// Type 0 shows a fixed label picked by device language, English unless Chinese; another
		// type shows no time, so a recycled row keeps none of another member's.
		if (bean.validtimetype == 0) {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			if (!language.equals("zh")){
				holder.timeTv.setText("anytime");
			}else {
                holder.timeTv.setText("任何时间");
            }
		} else if (bean.validtimetype == 1) {
			// Type 1 turns the validweek string into a weekday bitmap byte, lets BluetoothUtils
			// format it, and appends the hours; with starttime 08:00 and endtime 18:00 the text
			// ends in " 08:00-18:00".
			byte weekByte = BluetoothUtils.decodeBinaryString(bean.validweek);
			String weeks = BluetoothUtils.handleWeekBitmap(weekByte);
			holder.timeTv.setText(weeks + " " + bean.starttime + "-" + bean.endtime);
		} else {
			holder.timeTv.setText("");
		}
		return convertView;
	}

	/**
	 * Plain holder without binding; both fields are filled only when the row is first inflated.
	 */
	static class ViewHolder{
		TextView userNameTv;
		TextView timeTv;
	}

}
