/*
 * Describes one section of an adapter list, its data, rank, view types, span and view holder, and
 * turns each data position into an RVItem that RVBaseAdapter sorts and binds.
 */
package com.lf.view.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class RVModule<T> {
	public static final int SPAN_DEFAULT = -1;

	public abstract int getRank();

	public int getSubRankStart() {
		return 0;
	}
	public int getSubRankCount() {
		return 1;
	}
	public int getSubRankTotalCount() {
		return 1;
	}
	
	public abstract RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type);
	public abstract ArrayList<T> getDatas();	
	
	public abstract int getItemType(T data);
	public abstract int span();

	public abstract void releaseResource();
	public abstract void reshowResource(Context context);
	
	public RVItem getRVItem(int position){
		RVItem item = new RVItem();
		// The placeholder row keeps data null, and getItemType receives null.
		if(position < 0){
			item.rank = getRank();
			item.subRank = getSubRankStart();
			item.itemType = getItemType(null);
			item.span = span();
		}else{
			item.data = getDatas().get(position);
			item.rank = getRank();
			// Interleaves sections of equal rank: with start 0, count 2 and total 4, positions
			// 0,1,2,3 get subRanks 0,1,4,5, leaving 2,3,6,7 for a module starting at 2.
			item.subRank = getSubRankStart() + position / getSubRankCount() * getSubRankTotalCount() + position%getSubRankCount();
			item.itemType = getItemType(item.data);
			item.span = span();
		}
		return item;
	}

	/**
	 * 保存和展示RV的数据实体
	 *
	 */
	public class RVItem{
		public T data;
		public int rank;
		public int subRank;
		public int itemType;
		public int span;
	}
	
	public abstract class RVBaseViewHolder extends RecyclerView.ViewHolder{
		public RVBaseViewHolder(View view) {
			super(view);
		}
		public abstract void onBindViewHolder(T data);
	}
}
