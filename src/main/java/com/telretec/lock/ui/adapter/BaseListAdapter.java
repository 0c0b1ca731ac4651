/*
 * Gives list adapters a shared item store: setItems replaces the list, addItems and removeItem
 * change it, and each change calls notifyDataSetChanged so the list view redraws. getCount treats
 * a null list as empty, while getItem and removeItem expect items to have been set. The selected
 * position is only stored for subclasses; this class doesn't use it.
 */
package com.telretec.lock.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the items and the context, and leaves getView to the subclass.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    private List<T> mList;

    /**
     * Starts at 0, so a first click elsewhere clears the first row's flag harmlessly.
     */
    private int selectedPosition;

    public BaseListAdapter(Context ctx) {
        mContext = ctx;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        // Expects a list and a position from 0 to getCount() - 1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when an earlier item is removed.
        return position;
    }

    /**
     * Returns the list itself (null until items are set).
     */
    public List<T> getItems() {
        return mList;
    }

    /**
     * Keeps the given list by reference and redraws.
     */
    public void setItems(List<T> items) {
        // Later changes the caller makes to that list show only after the next
        // notifyDataSetChanged.
        mList = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (mList == null) {
            // The first addItems on an adapter with no list creates an ArrayList of its own.
            mList = new ArrayList<>();
        }
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Expects items to be set and a valid index; later rows move up by one.
        mList.remove(position);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
