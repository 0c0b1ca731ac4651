/*
 * Reuses ManageLockAdapter's rows and list for member locks, and only forces the red dot off after
 * the parent has bound each row.
 */
package com.telretec.lock.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.telretec.lock.R;
import com.telretec.lock.db.Lock;

import java.util.List;

/**
 * Locks the user has joined as a member, in the user centre: the managed locks' row, with its red
 * dot always hidden.
 */
public class PermissionLockAdapter extends ManageLockAdapter {

    public PermissionLockAdapter(List<Lock> lockList) {
        super(lockList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // This must follow super.getView, which has just set the dot from isNewOTA and would
        // otherwise leave it showing.
        view.findViewById(R.id.ui_lock_red_dot).setVisibility(View.GONE);
        return view;
    }
}
