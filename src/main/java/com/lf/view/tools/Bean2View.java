/*
 * Binds a bean's values onto views by name. holdViews walks a layout, keeps each view whose id's
 * resource name matches a field declared on the bean class, and tags it with that field name.
 * showViews reads each tagged name from the bean through a getter or the field and writes the
 * value according to the view's type. A list bound to an AdapterView gets a BeanAdapter whose rows
 * repeat the same two steps, with the row layout named by the AdapterView's plain tag.
 */
package com.lf.view.tools;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.view.tools.imagecache.CircleImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 把实体的字段显示到id名与字段名相同的控件上
 */
public class Bean2View {

	/**
	 * 找出id名是该类字段名的控件，并用tag记下字段名
	 */
	public static ArrayList<View> holdViews(Class<?> beanClass, ViewGroup root) {
		ArrayList<View> views = new ArrayList<View>();
		holdViews(beanClass, root, views);
		return views;
	}

	private static void holdViews(Class<?> beanClass, View view, ArrayList<View> views) {
		if (view.getId() != View.NO_ID) {
			try {
				// Ids with no resource name throw NotFoundException, and such views are skipped.
				String name = view.getResources().getResourceEntryName(view.getId());
				// Only fields declared on this exact class count, not inherited ones.
				beanClass.getDeclaredField(name);
				// Uses a keyed tag so the plain tag stays free; BeanAdapter stores each row's held
				// view list in it.
				view.setTag(App.id("tag_bean2view_feilder_holder"), name);
				views.add(view);
			} catch (Resources.NotFoundException e) {
			} catch (NoSuchFieldException e) {
			}
		}
		// The walk does not enter an AdapterView, whose children are rows its adapter makes; the
		// AdapterView itself can still match.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				holdViews(beanClass, group.getChildAt(i), views);
			}
		}
	}

	/**
	 * 把bean的值显示到holdViews找到的控件上
	 */
	@SuppressWarnings("unchecked")
	public static void showViews(Context context, Object bean, List<View> views) {
		for (View view : views) {
			Object value = getValue(bean, (String) view.getTag(App.id("tag_bean2view_feilder_holder")));
			// EditText extends TextView, so it is tested first to leave user input alone. Text
			// values go through Html.fromHtml, so markup in them is rendered.
			if (view instanceof EditText) {
				continue;
			} else if (view instanceof TextView) {
				((TextView) view).setText(value == null ? "" : Html.fromHtml(String.valueOf(value)));
			} else if (view instanceof CircleImageView) {
				((CircleImageView) view).setImagePath(value == null ? null : String.valueOf(value));
			} else if (view instanceof ImageView) {
				CircleImageView.showImage((ImageView) view, value == null ? null : String.valueOf(value));
			} else if (view instanceof AdapterView && value instanceof List) {
				// The AdapterView's plain tag must name the row layout; App.layout turns that name
				// into a resource id.
				int layoutId = App.layout((String) view.getTag());
				((AdapterView<ListAdapter>) view).setAdapter(new BeanAdapter(context, (List<?>) value, layoutId));
			}
		}
	}

	private static Object getValue(Object bean, String name) {
		try {
			// The getter name is "get" plus the capitalised field name, so title gives getTitle.
			// getMethod finds only public methods.
			Method getter = bean.getClass().getMethod("get" + name.substring(0, 1).toUpperCase() + name.substring(1));
			return getter.invoke(bean);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
			// A missing getter falls through to the field; any other failure, such as the getter
			// throwing, gives null.
			return null;
		}
		try {
			Field field = bean.getClass().getDeclaredField(name);
			// Lets private fields be read.
			field.setAccessible(true);
			return field.get(bean);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 列表字段的适配器，每一行同样用Bean2View显示
	 */
	private static class BeanAdapter extends BaseAdapter {
		private Context mContext;
		private List<?> mItems;
		private int mLayoutId;

		BeanAdapter(Context context, List<?> items, int layoutId) {
			mContext = context;
			mItems = items;
			mLayoutId = layoutId;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = mItems.get(position);
			if (convertView == null) {
				convertView = View.inflate(mContext, mLayoutId, null);
				// The held view list is built once from the class of the item shown when the row
				// is inflated, and recycled rows reuse it.
				convertView.setTag(holdViews(item.getClass(), (ViewGroup) convertView));
			}
			showViews(mContext, item, (List<View>) convertView.getTag());
			return convertView;
		}
	}
}
