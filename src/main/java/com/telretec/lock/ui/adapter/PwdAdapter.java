/*
 * Binds password notes to list rows. Each row shows the note, followed by a label made from a
 * localized prefix chosen by pwdtype and the entry's pwdcontent. Views are found through
 * ButterKnife bindings in the ViewHolder, which is built once per inflated row and kept in the
 * view's tag.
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
import com.telretec.lock.bean.GetLockPwdNote;

public class PwdAdapter extends BaseListAdapter<GetLockPwdNote> {
    public PwdAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = getLayoutInflater().inflate(R.layout.item_lock_permission_pwd_listview, null);
            // The holder binds its fields in its own constructor, so they are filled before it is
            // stored in the tag.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        GetLockPwdNote item = getItem(position);
        holder.lockPermissionPwdItemNumber.setText(item.getNote());
        // These prefixes are read from resources on every bind, so they follow the app's current
        // configuration.
        String sPW_index = convertView.getContext().getString(R.string.str_Java_pw_index);
        String sFP_index = convertView.getContext().getString(R.string.str_Java_fp_index);
        String sCard_index = convertView.getContext().getString(R.string.str_Java_card_index);

        // Type 1 puts sPW_index before pwdcontent, type 2 puts sFP_index and type 3 puts
        // sCard_index. For example, type 3 with content "7" shows sCard_index followed by "7".
        // Other types set no name text.
        switch (item.getPwdtype()) {
            case 1:
                holder.lockPermissionPwdItemName.setText(sPW_index + item.getPwdcontent());
                break;
            case 2:
                holder.lockPermissionPwdItemName.setText(sFP_index + item.getPwdcontent());
                break;
            case 3:
                holder.lockPermissionPwdItemName.setText(sCard_index + item.getPwdcontent());
                break;
        }
        return convertView;
    }

     /**
      * As a non-static inner class, each holder keeps a reference to its adapter; ButterKnife
      * fills the annotated fields by id.
      */
     class ViewHolder {
        @BindView(R.id.lock_permission_pwd_item_number)
        TextView lockPermissionPwdItemNumber;
        @BindView(R.id.lock_permission_pwd_item_name)
        TextView lockPermissionPwdItemName;
        @BindView(R.id.lock_permission_pwd_item_arrow)
        ImageView lockPermissionPwdItemArrow;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
