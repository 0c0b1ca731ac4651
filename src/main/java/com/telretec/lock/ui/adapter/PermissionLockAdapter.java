package com.telretec.lock.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telretec.lock.R;
import com.telretec.lock.db.Lock;

import java.util.List;

/**
 * Locks the user has joined as a member, in the user centre. The row's red dot stays hidden.
 */
public class PermissionLockAdapter extends BaseAdapter {

    private List<Lock> lockList;

    public PermissionLockAdapter(List<Lock> lockList) {
        this.lockList = lockList;
    }

    @Override
    public int getCount() {
        return lockList.size();
    }

    @Override
    public Lock getItem(int position) {
        return lockList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView lockNameTv;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_item_user_center_lock, parent, false);
            lockNameTv = (TextView) convertView.findViewById(R.id.ui_lock_name_tv);
            convertView.setTag(lockNameTv);
        } else {
            lockNameTv = (TextView) convertView.getTag();
        }
        lockNameTv.setText(getItem(position).getLockNickName());
        return convertView;
    }
}
