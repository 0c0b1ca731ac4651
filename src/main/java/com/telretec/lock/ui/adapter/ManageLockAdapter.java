/*
 * Feeds a ListView with one row per Lock from the list given to the constructor, showing the
 * lock's nickname and a red dot driven by isNewOTA. Rows are recycled: the first getView for a row
 * inflates it and stores a ViewHolder in its tag. Later calls only rebind the text and the dot
 * from the item at that position.
 */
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
 * Locks the user manages, in the user centre. A red dot marks a lock with newer firmware
 * (Lock.isNewOTA, set by UserCenterActivity before it calls notifyDataSetChanged).
 */
public class ManageLockAdapter extends BaseAdapter {

    /**
     * The caller's own list is kept, not copied, so changes to it show after notifyDataSetChanged.
     */
    private List<Lock> lockList;

    public ManageLockAdapter(List<Lock> lockList) {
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
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_item_user_center_lock, parent, false);
            holder = new ViewHolder();
            holder.lockNameTv = (TextView) convertView.findViewById(R.id.ui_lock_name_tv);
            holder.redDot = convertView.findViewById(R.id.ui_lock_red_dot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Lock lock = getItem(position);
        holder.lockNameTv.setText(lock.getLockNickName());
        // Both states are set every time because a recycled row still carries the previous lock's
        // dot.
        holder.redDot.setVisibility(lock.isNewOTA() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView lockNameTv;
        View redDot;
    }
}
