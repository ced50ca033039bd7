/*
 * Specialises the entry adapter for a grid: each item is inflated from the grid entry layout, and
 * the base adapter is told which child views receive the icon and the title.
 */
package com.my.ui.adapter;

import android.content.Context;
import android.view.View;

import com.lf.app.App;
import com.lf.entry.Entry;
import com.lf.entry.helper.EntryAdapter;
import com.lf.entry.helper.EntryItemView;

import java.util.List;

public class GridEntryAdapter extends EntryAdapter
{

	public GridEntryAdapter(Context ctx, List<Entry> entries)
	{
		super(ctx, entries);
	}
	
	@Override
	protected EntryItemView getView()
	{
		EntryItemView view = (EntryItemView)View.inflate(getContext(), App.layout("test_item_grid_entry"), null);
		return view;
	}

	@Override
	protected int getImageId()
	{
		return App.id("grid_entry_icon");
	}

	@Override
	protected int getTextId()
	{
		return App.id("grid_entry_title");
	}

}
