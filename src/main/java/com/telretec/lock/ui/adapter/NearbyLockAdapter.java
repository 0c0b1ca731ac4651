/*
 * Binds nearby locks that may be paired to list rows. Each row shows the lock's name and a pairing
 * status line whose language is chosen from the default locale on every bind.
 */
package com.telretec.lock.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretec.lock.R;
import com.telretec.lock.bean.LockCanPair;

import java.util.Locale;

public class NearbyLockAdapter extends BaseListAdapter<LockCanPair>{
    public NearbyLockAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches both text views in the row's tag, so findViewById runs only once per
        // inflated row.
        NearbyLockAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new NearbyLockAdapter.ViewHolder();
            // Inflated without a parent, so the row root's layout_ attributes from XML are not
            // applied.
            convertView = getLayoutInflater().inflate(R.layout.item_nearby_lock_listview, null);
            holder.typeNameTv = (TextView) convertView.findViewById(R.id.item_nearby_lock_name);
            holder.canMatchTv = (TextView) convertView.findViewById(R.id.item_nearby_lock_canMatch);

            convertView.setTag(holder);
        } else {
            holder = (NearbyLockAdapter.ViewHolder) convertView.getTag();
        }
        LockCanPair bean = getItem(position);
        // A null or empty name shows the literal "unknown" in every language.
        holder.typeNameTv.setText(TextUtils.isEmpty(bean.getBname()) ? "unknown" : bean.getBname());
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // getIspair 0 means pairable; any other value shows as already paired. Languages other
        // than zh show the English text.
        if(!language.equals("zh")){
            holder.canMatchTv.setText(bean.getIspair() == 0 ? "Can be matched" : "Admin has matched");
        }else{
            holder.canMatchTv.setText(bean.getIspair() == 0 ? "可匹配" : "管理员已匹配");
        }
        return convertView;
    }

    static class ViewHolder{
        TextView typeNameTv,canMatchTv;
    }
}
