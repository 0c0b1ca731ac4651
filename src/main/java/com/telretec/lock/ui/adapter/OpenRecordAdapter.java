/*
 * Feeds an expandable list of unlock history. Each OpenlistsEntity is a group headed by its date,
 * and the LockOpenRecord entries in its openlist are the child rows. Each child row shows the
 * record's member name and open time, the nickname of the single Lock given to the constructor,
 * and an icon chosen by opentype. The list passed in is kept rather than copied, so the add, set
 * and remove methods change the caller's list in place and then trigger a redraw.
 */
package com.telretec.lock.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telretec.lock.R;
import com.telretec.lock.bean.GetOpenRecord;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockOpenRecord;

import java.util.ArrayList;
import java.util.List;

public class OpenRecordAdapter extends BaseExpandableListAdapter {
    List<GetOpenRecord.OpenlistsEntity> mList;
    /**
     * One lock for the whole adapter; every child row shows this lock's nickname, whatever the
     * record.
     */
    Lock lock;
    LayoutInflater inflater;

    public OpenRecordAdapter(Context context, List<GetOpenRecord.OpenlistsEntity> list, Lock lock) {
        mList = list;
        inflater = LayoutInflater.from(context);
        this.lock = lock;
    }

    @Override
    public int getGroupCount() {
        // Calls size directly, so the list must be non-null by the time the view asks for counts.
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose openlist is empty shows only its header row.
        return mList.get(groupPosition).openlist.size();
    }

    @Override
    public GetOpenRecord.OpenlistsEntity getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public LockOpenRecord getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).openlist.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Position-based ids combined with hasStableIds false mean the list does not expect an id
        // to follow an entry once the data changes.
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if(convertView==null){
            groupViewHolder = new GroupViewHolder();
            // Uses the same header and content layouts as ConfigRecordAdapter, so the two record
            // lists look alike.
            convertView = inflater.inflate(R.layout.lock_detail_listview_open_record_header, null);
            groupViewHolder.dateTv = (TextView) convertView.findViewById(R.id.open_record_header_date_iv);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.dateTv.setText(getGroup(groupPosition).date);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if(convertView==null){
            childViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.lock_detail_listview_open_record_content, null);
            childViewHolder.userNameTv = (TextView) convertView.findViewById(R.id.open_record_content_user_name);
            childViewHolder.lockNameTv = (TextView) convertView.findViewById(R.id.open_record_content_lockname_tv);
            childViewHolder.openTimeTv = (TextView) convertView.findViewById(R.id.open_record_content_opentime_iv);
            childViewHolder.openTypeIv = (ImageView) convertView.findViewById(R.id.open_record_open_type_content_iv);
            convertView.setTag(childViewHolder);
        }else{
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        LockOpenRecord data = getChild(groupPosition, childPosition);
        //userNameTv
        childViewHolder.userNameTv.setText(data.getMembername());
        //lockNameTv
        childViewHolder.lockNameTv.setText(lock.getLockNickName());
        //openTimeTv
        childViewHolder.openTimeTv.setText(data.getOpentime());
        //openTypeIv
        //1表示密码开锁，2表示门卡开锁，3表示指纹开锁，4表示手机开锁
        switch (data.getOpentype()){
            case 1:
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.mima);
                break;
            case 2:
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.menka);
                break;
            case 3:
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.zhiwen);
                break;
            case 4:
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.shouji);
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only and cannot be selected.
        return false;
    }

    public List<GetOpenRecord.OpenlistsEntity> getItems() {
        // Returns the live list; edits made through it show only after a later notify call.
        return mList;
    }

    public void additem(GetOpenRecord.OpenlistsEntity newItem) {
        // A null list is first replaced with a new empty one, so adding works even when the
        // constructor received null.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.add(newItem);
        notifyDataSetChanged();
    }

    public void addItems(List<GetOpenRecord.OpenlistsEntity> newItems) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setItems(List<GetOpenRecord.OpenlistsEntity> newItems) {
        // Clears the existing list in place, so the list the caller originally passed is emptied
        // and refilled as well.
        if (mList == null) {
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }
        mList.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeItems() {
        removeItems(true);
    }

    /**
     * 清空数据，按参数决定是否刷新数据源绑定
     *
     * @param isNotifyDataSetChanged 是否调用 notifyDataSetChanged
     */
    public void removeItems(boolean isNotifyDataSetChanged) {
        // With a null list nothing happens and no redraw is requested.
        if (mList != null) {
            mList.clear();
            if (isNotifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public GetOpenRecord.OpenlistsEntity getItem(final int position) {
        // Returns null for a null or empty list; otherwise List.get throws for a position outside
        // the list.
        return mList != null && !mList.isEmpty() ? mList.get(position) : null;
    }

    static class GroupViewHolder{
        TextView dateTv;
    }

    static class ChildViewHolder{
        TextView userNameTv;
        TextView lockNameTv;
        TextView openTimeTv;
        ImageView openTypeIv;

    }
}
