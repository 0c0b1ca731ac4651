/*
 * Feeds an expandable list of lock configuration changes. Each ConfigListsEntity is a group whose
 * date heads a header row, and the LockSetting entries in its configList become that group's child
 * rows. getChildView turns each entry's numeric pwdtype into a label and icon, and shows its
 * pwdcontent and log time. The adapter keeps the list it is given rather than a copy, so additem,
 * addItems, setItems and removeItems change that same list and then request a redraw.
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
import com.telretec.lock.bean.GetConfigRecord;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockSetting;

import java.util.ArrayList;
import java.util.List;

public class ConfigRecordAdapter extends BaseExpandableListAdapter {
    /**
     * This is the caller's own list object; getGroupCount calls size on it directly, so it must be
     * non-null by the time the list asks for counts.
     */
    List<GetConfigRecord.ConfigListsEntity> mList;
    Lock lock;
    /**
     * Built once from the constructor's context and reused for every header and child row.
     */
    LayoutInflater inflater;

    public ConfigRecordAdapter(Context context, List<GetConfigRecord.ConfigListsEntity> list, Lock lock) {
        mList = list;
        inflater = LayoutInflater.from(context);
        this.lock = lock;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose configList is empty shows only its header row.
        return mList.get(groupPosition).configList.size();
    }

    @Override
    public GetConfigRecord.ConfigListsEntity getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public LockSetting getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).configList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are packed from the two positions, and hasStableIds returns false, so the list does
        // not expect an id to follow an entry after the data changes.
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
            // With a null parent, the header root's layout_ attributes from XML are not applied.
            convertView = inflater.inflate(R.layout.lock_detail_listview_open_record_header, null);
            groupViewHolder.dateTv = (TextView) convertView.findViewById(R.id.open_record_header_date_iv);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The header shows the entity's date field as received, with no formatting.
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
        LockSetting data = getChild(groupPosition, childPosition);
        //lockNameTv: 仅密码/门卡/指纹类记录显示内容
        if(data.getPwdtype()<=9){
            childViewHolder.lockNameTv.setText(data.getPwdcontent());
        }else{
            childViewHolder.lockNameTv.setText("");
        }

        //openTimeTv
        childViewHolder.openTimeTv.setText(data.getLogtime());
        //openTypeIv
        //1添加密码，2删除密码，3清空密码
        //4添加门卡，5删除门卡，6清空门卡
        //7添加指纹，8删除指纹，9清空指纹
        //11修改安全模式                    0:普通模式，其他:高安全模式
        switch (data.getPwdtype()){
            // Types 1 to 9 each set a fixed label string and icon pair, in the order of the table
            // above.
            case 1:
                childViewHolder.userNameTv.setText(R.string.mima_add);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.mima_add);
                break;
            case 2:
                childViewHolder.userNameTv.setText(R.string.mima_del);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.mima_del);
                break;
            case 3:
                childViewHolder.userNameTv.setText(R.string.mima_delAll);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.mima_delall);
                break;
            case 4:
                childViewHolder.userNameTv.setText(R.string.menka_add);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.menka_add);
                break;
            case 5:
                childViewHolder.userNameTv.setText(R.string.menka_del);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.menka_del);
                break;
            case 6:
                childViewHolder.userNameTv.setText(R.string.menka_delAll);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.menka_delall);
                break;
            case 7:
                childViewHolder.userNameTv.setText(R.string.zhiwen_add);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.zhiwen_add);
                break;
            case 8:
                childViewHolder.userNameTv.setText(R.string.zhiwen_del);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.zhiwen_del);
                break;
            case 9:
                childViewHolder.userNameTv.setText(R.string.zhiwen_delAll);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.zhiwen_delall);
                break;
            // Type 10 reads pwdcontent as "1" for the enable label and "0" for the disable label;
            // any other content leaves the label unchanged but still sets the icon.
            case 10:
                if(data.getPwdcontent().equals("1")){
                    childViewHolder.userNameTv.setText(R.string.passage_mode_enable);
                }else if(data.getPwdcontent().equals("0")){
                    childViewHolder.userNameTv.setText(R.string.passage_mode_disable);
                }
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.anquan);
                break;
            // Only "0" gives the normal label; every other content, including an empty string,
            // gives the high label.
            case 11:
                if(data.getPwdcontent().equals("0")){
                    childViewHolder.userNameTv.setText(R.string.security_mode_normal);
                }else{
                    childViewHolder.userNameTv.setText(R.string.security_mode_high);
                }
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.anquan);
                break;
            // Type 15 uses different codes from type 10: "0" gives the enable label and "16" gives
            // the disable label.
            case 15:
                if(data.getPwdcontent().equals("0")){
                    childViewHolder.userNameTv.setText(R.string.passage_mode_enable);
                }else if(data.getPwdcontent().equals("16")){
                    childViewHolder.userNameTv.setText(R.string.passage_mode_disable);
                }
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.anquan);
                break;
            // Type 16 has no content check. A type with no case here sets neither a label nor an
            // icon.
            case 16:
                childViewHolder.userNameTv.setText(R.string.power_reset);
                childViewHolder.openTypeIv.setBackgroundResource(R.mipmap.powerreset);
                break;
        }
        return convertView;
    }

    /**
     * Child rows are display only; returning false keeps them from being selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Returns the live list, so edits made through the result show only after one of the methods
     * below triggers a redraw.
     */
    public List<GetConfigRecord.ConfigListsEntity> getItems() {
        return mList;
    }

    /**
     * A null list is first replaced with a new empty one, so these methods work even when the
     * constructor received null.
     */
    public void additem(GetConfigRecord.ConfigListsEntity newItem) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.add(newItem);
        notifyDataSetChanged();
    }

    public void addItems(List<GetConfigRecord.ConfigListsEntity> newItems) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Clears the existing list in place instead of replacing it, so the list object the caller
     * passed in is emptied and then refilled too.
     */
    public void setItems(List<GetConfigRecord.ConfigListsEntity> newItems) {
        if (mList == null) {
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }
        mList.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeItems() {
        // Same as removeItems(true): clear and redraw.
        removeItems(true);
    }

    /**
     * 清空数据，按参数决定是否刷新数据源绑定
     *
     * @param isNotifyDataSetChanged 是否调用 notifyDataSetChanged
     */
    public void removeItems(boolean isNotifyDataSetChanged) {
        // With a null list nothing is cleared and no redraw is requested.
        if (mList != null) {
            mList.clear();
            if (isNotifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public GetConfigRecord.ConfigListsEntity getItem(final int position) {
        // Returns null for a null or empty list; for a non-empty list, an out-of-range position
        // throws from List.get. For example, position 2 in a two-element list throws
        // IndexOutOfBoundsException.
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
