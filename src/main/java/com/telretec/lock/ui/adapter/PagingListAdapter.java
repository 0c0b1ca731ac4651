/*
 * Adds page tracking to the base list adapter. The caller sets indexPage and totalPage, both
 * starting at 1, and reads them back to decide whether another page exists; getTotalItems gathers
 * each page's items into one running list.
 */
package com.telretec.lock.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingListAdapter<T> extends BaseListAdapter<T>{

	private int indexPage = 1;

	private int totalPage = 1;

	private List<T> itemsNo;

	private List<T> totalItems;

	public PagingListAdapter(Context ctx) {
		super(ctx);
	}

	public void setPaging(int indexPage, int totalPage){
		this.indexPage = indexPage;
		this.totalPage = totalPage;
	}

	public int getIndexPage() {
		return indexPage;
	}

	public void setIndexPage(int indexPage) {
		this.indexPage = indexPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getNextPage() {
		return indexPage + 1;
	}

	public boolean hasMoreItems() {
		// Page 2 of 3 gives true, and page 3 of 3 gives false, as do the defaults of 1 and 1.
		return indexPage < totalPage;
	}

	public List<T> getTotalItems(List<T> itemsNo) {
		if (totalItems == null) {
			totalItems = new ArrayList<T>();
		}

		// Appends on every call and never clears, so passing the same page twice duplicates its
		// items.
		totalItems.addAll(itemsNo);
		return totalItems;
	}
}
