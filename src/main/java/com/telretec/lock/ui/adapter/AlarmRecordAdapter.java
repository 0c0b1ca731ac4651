/*
 * Binds alarm history records to list rows, each showing an alarm name chosen by the record's
 * numeric alarm type and the record's alarm time as received. Recycled rows reuse a ViewHolder
 * kept in the view's tag. The alarm names are picked on every bind from the device's current
 * default locale: Chinese for "zh" and English for every other language.
 */
package com.telretec.lock.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telretec.lock.R;
import com.telretec.lock.db.LockAlarmRecord;

import java.util.Locale;

public class AlarmRecordAdapter extends BaseListAdapter<LockAlarmRecord> {


    public AlarmRecordAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so a new row is inflated and its two
        // text views are looked up once and cached in the tag; later binds only read the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false applies the item's XML layout parameters
            // while leaving the list to attach the row itself.
            convertView = getLayoutInflater().inflate(
                    R.layout.item_alarm_record_listview, parent, false);
            holder.alarmNameTv = (TextView) convertView
                    .findViewById(R.id.alarm_name_tv);
            holder.alarmTimeTv = (TextView) convertView
                    .findViewById(R.id.alart_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LockAlarmRecord bean = getItem(position);

        // All names start empty; any language other than zh then gets the English names.
        String tamperAlarm = "";
        String hotAlarm = "";
        String hijackAlarm = "";
        String unlockAlarm = "";
        String leaveKeyAlarm = "";
        String inputErrorAlarm = "";

        // The locale is read on each bind, so a language change shows on the next redraw without
        // rebuilding the adapter.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (!language.equals("zh")) {
            tamperAlarm = "Anti-dismantle alarm";
            hotAlarm = "High temperature alarm";
            hijackAlarm = "Coerce alarm";
            unlockAlarm = "Door half open alarm";
            leaveKeyAlarm = "Key not pull out alarm";
            inputErrorAlarm = "Password incorrect alarm";

        } else {
            tamperAlarm = "防拆报警";
            hotAlarm = "高温报警";
            hijackAlarm = "挟持报警";
            unlockAlarm = "门虚掩报警";
            leaveKeyAlarm = "钥匙未拔报警";
            inputErrorAlarm = "多次错误输入报警";

        }


        // Types 4 and 7 both show the incorrect-password name, and a type outside 1 to 7 sets no
        // name on this call.
        switch (bean.getWarntype()) {
            case 1:
                holder.alarmNameTv.setText(tamperAlarm);
                break;
            case 2:
                holder.alarmNameTv.setText(hotAlarm);
                break;
            case 3:
                holder.alarmNameTv.setText(hijackAlarm);
                break;
            case 4:
                holder.alarmNameTv.setText(inputErrorAlarm);
                break;
            case 5:
                holder.alarmNameTv.setText(unlockAlarm);
                break;
            case 6:
                holder.alarmNameTv.setText(leaveKeyAlarm);
                break;
            case 7:
                holder.alarmNameTv.setText(inputErrorAlarm);
                break;
        }
        holder.alarmTimeTv.setText(bean.getWarntime());
        return convertView;
    }

    static class ViewHolder {
        TextView alarmNameTv, alarmTimeTv;

    }
}
