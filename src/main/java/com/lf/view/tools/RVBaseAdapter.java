/*
 * Flattens a list of RVModule sections into one sorted list of RVItem rows for a RecyclerView.
 * Every change to the module list goes through refresh, which rebuilds mItems, sorts it and calls
 * notifyDataSetChanged. View type, grid span and bound data are all read from the row at a
 * position.
 */
package com.lf.view.tools;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RVBaseAdapter extends RecyclerView.Adapter<RVModule<?>.RVBaseViewHolder> implements Comparator<RVModule<?>.RVItem>{
	protected List<RVModule<?>> mModules;
	protected List<RVModule<?>.RVItem> mItems;
	
	public RVBaseAdapter(List<RVModule<?>> modules){
		mModules = modules;
		mItems = new ArrayList<RVModule<?>.RVItem>();
		refresh();
	}

	public Object getItem(int position) {
		return mItems.get(position).data;
	}
	@Override
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public void onBindViewHolder(RVModule.RVBaseViewHolder viewHolder, int pos) {
		viewHolder.onBindViewHolder(mItems.get(pos).data);
	}

	@Override
	public RVModule<?>.RVBaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
		for(RVModule<?> m:mModules){
			RVModule<?>.RVBaseViewHolder viewHolder = m.getViewHolder(viewGroup, viewGroup.getContext(), itemType);
			if(viewHolder != null){
				return viewHolder;
			}
		}
		return null;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if ((layoutManager instanceof GridLayoutManager)) {
			((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				public int getSpanSize(int position) {
					RVModule<?>.RVItem item = mItems.get(position);
					return item.span;
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).itemType;
	}

	public void add(RVModule<?> m) {
		if (null != mModules) {
			mModules.add(m);
			refresh();
		}
	}

	public void add(int index, RVModule<?> m) {
		if (null != mModules && index <= mModules.size()) {
			mModules.add(index, m);
			refresh();
		}
	}

	public void remove(RVModule<?> m) {
		if (null != mModules) {
			int removeIndex = mModules.indexOf(m);
			remove(removeIndex);
		}
	}

	public void remove(int index) {
		mModules.remove(index);
		refresh();
	}

	public int getDataIndex(RVModule<?> m) {
		if (mModules != null && m != null) {
			return mModules.indexOf(m);
		}
		return -1;
	}

	protected void clearData() {
		mModules.clear();
		refresh();
	}

	public void refresh() {
		// 更新数据
		mItems.clear();
		for(RVModule<?> m:mModules){
			// A module with null data still gives one placeholder row, built with position -1; an
			// empty list gives none.
			if (m.getDatas() == null) {				
				RVModule<?>.RVItem item = m.getRVItem(-1);
				mItems.add(item);
			}else {
				for(int i = 0;i < m.getDatas().size();i++){
					RVModule<?>.RVItem item = m.getRVItem(i);
					mItems.add(item);
				}
			}
		}
		Collections.sort(mItems, this);
		notifyDataSetChanged();
	}
	
	/**
	 * Higher rank sorts first, then lower subRank: rows of rank 5 come before rank 2, and within
	 * one rank subRanks 0, 1, 4 stay ascending.
	 */
	@Override
	public int compare(RVModule<?>.RVItem lhs, RVModule<?>.RVItem rhs) {
		if(rhs.rank - lhs.rank != 0){
			return rhs.rank - lhs.rank;
		}
		if(lhs.subRank - rhs.subRank != 0){
			return lhs.subRank - rhs.subRank;
		}
		return 0;
	}

}
