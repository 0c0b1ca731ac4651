/*
 * Fills the user-centre message list: each row shows a message's title, content, time and a read
 * or unread icon, plus a checkbox that writes its state back onto the message. One adapter-wide
 * edit flag decides whether the checkboxes are visible. Checked flags live on the message objects
 * rather than on the rows, so they survive row recycling.
 */
package com.telretec.lock.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telretec.lock.R;
import com.telretec.lock.bean.MessageListData;

/**
 * 用户中心消息列表适配器
 */

public class UserCenterMessageAdapter extends BaseListAdapter<MessageListData.Msglist> {

    /**
     * Applies to every row; a change shows up only on rows that getView draws afterwards.
     */
    private boolean editorState;

    public boolean isEditorState() {
        return editorState;
    }

    public void setEditorState(boolean editorState) {
        this.editorState = editorState;
    }

    public UserCenterMessageAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Fetched before the holder and declared final so the checkbox listener below can write
        // into this exact message.
        final MessageListData.Msglist item = getItem(position);

        if (convertView == null) {
            convertView = getLayoutInflater().inflate(
                    R.layout.item_user_message_listview, parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        /*
         * @description 添加CheckBox的事件
         */
        viewHolder.userMessageItemCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 记录每个item的check状态
                item.isChecked = isChecked;

            }
        });
        viewHolder.userMessageItemCheckbox.setChecked(item.isChecked);
        viewHolder.userMessageItemCheckbox.setTag(Integer.valueOf(position));
        /*
         * @description 给每个item加载数据
         */
        // item_title
        viewHolder.userMessageItemTvTitle.setText(item.title);
        // item_content
        viewHolder.userMessageItemTvContent.setText(item.content);

        // item_isRead
        viewHolder.userMessageItemIsReadIv.setBackgroundResource((item.isread == 0) ? R.mipmap.weidu : R.mipmap.yidu);

        // item_time
        viewHolder.userMessageItemTvTime.setText(item.createtime);

        hideShowCheckBox(viewHolder.userMessageItemCheckbox, editorState);

        return convertView;
    }


    /**
     * Uses GONE rather than INVISIBLE, so the hidden checkbox takes no room in the row.
     */
    private void hideShowCheckBox(View v, boolean show) {
        if (show) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }


    static class ViewHolder {
        @BindView(R.id.user_message_item_checkbox)
        CheckBox userMessageItemCheckbox;

        @BindView(R.id.user_message_item_isread_iv)
        ImageView userMessageItemIsReadIv;

        @BindView(R.id.user_message_item_tv_title)
        TextView userMessageItemTvTitle;

        @BindView(R.id.user_message_item_tv_time)
        TextView userMessageItemTvTime;

        @BindView(R.id.user_message_item_tv_content)
        TextView userMessageItemTvContent;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
