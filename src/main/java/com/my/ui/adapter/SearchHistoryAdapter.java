/*
 * Shows search history words as a list with one inflated row per word. Recycled rows are reused
 * through a view holder kept in the row's tag, and at most ten words are shown.
 */
package com.my.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.app.App;

import java.util.List;

public class SearchHistoryAdapter extends ArrayAdapter<String>
{
	public SearchHistoryAdapter(Context context, List<String> objects)
	{
		// Passes 0 as the layout resource because getView inflates its own rows, so the base class
		// never inflates one.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = View.inflate(getContext(), App.layout("test_item_search_history"), null);
			holder = new ViewHolder();
			holder.mTextView = (TextView)convertView.findViewById(App.id("search_history_word"));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		String word = getItem(position);
		holder.mTextView.setText(word);
		return convertView;
	}
	
	@Override
	public int getCount()
	{
		// Caps the row count at ten: a history of 15 words shows the first ten, and one of 4 shows
		// all four.
		return super.getCount() <= 10 ? super.getCount() : 10;
	}
	
	
	class ViewHolder
	{
		public TextView mTextView;
	}
}
