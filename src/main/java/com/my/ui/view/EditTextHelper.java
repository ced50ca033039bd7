/*
 * Wires a text input layout that holds a field, an optional clear button and an optional contact
 * button. init installs the listeners: clear empties the field, and the field's watcher hides the
 * clear button whenever the text is empty. The contact button starts the system contact picker
 * with REQUEST_CODE. The host activity must therefore pass its own onActivityResult to
 * onActivityResult here, which looks up that contact's first phone number and writes it into the
 * field. showInput focuses the field and opens the keyboard shortly afterwards.
 */
package com.my.ui.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lf.app.App;
import com.mobi.tool.R;

public class EditTextHelper
{
	/**
	 * Request code the contact picker is started with; onActivityResult ignores results that carry
	 * any other code.
	 */
	public static final int REQUEST_CODE = 0x1ED;
	
	public static void init(final Activity activity, final View layout) 
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				if (view.getId() == App.id("edit_button_contact"))
				{
					Intent intent = new Intent();
				    intent.setAction(Intent.ACTION_PICK);// 调用Android系统自带的一个组件就是联系人
				    intent.setData(ContactsContract.Contacts.CONTENT_URI);
				    activity.startActivityForResult(intent, REQUEST_CODE);
				}
				else if (view.getId() == App.id("edit_button_clear"))
				{
					EditText editText = (EditText)layout.findViewById(App.id("edit_edit"));
					editText.setText("");
				}
			}
		};
		
		TextWatcher watcher = new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				View clear = layout.findViewById(App.id("edit_button_clear"));
				if (s.length() == 0)
				{
					// Invisible rather than gone, so the button keeps its space and the row does
					// not shift as text appears or is cleared.
					clear.setVisibility(View.INVISIBLE);
				}
				else
				{
					clear.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		
		EditText editText = (EditText)layout.findViewById(App.id("edit_edit"));
		editText.addTextChangedListener(watcher);
		
		View contact = layout.findViewById(App.id("edit_button_contact"));
		// Both buttons may be absent from the layout, but the field itself must exist because the
		// watcher is added to it unconditionally.
		if (contact != null) contact.setOnClickListener(listener);
		View clear = layout.findViewById(App.id("edit_button_clear"));
		if (clear != null) clear.setOnClickListener(listener);
	}
	
	public static void onActivityResult(Context context, final View layout, int requestCode, int resultCode, Intent data) 
	{
		// Cancelled picks and results for other requests fall through without touching the field.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) 
		{
			Cursor cursor = null;
			try 
			{
				// 获得回传过来的数据
				Uri uri = data.getData();
				// 获得内容解析者
				ContentResolver resolver = context.getContentResolver();
				// 获得游标
				cursor = resolver.query(uri, null, null, null,	null);
				// 移动到第一条记录
				if (cursor.moveToFirst()) 
				{
					// 获得联系人的ID号
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					// 获得联系人的电话号码的cursor;
					Cursor phone = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
					
					if (phone != null)
					{
						// 只取第一个电话号码
						if (phone.moveToFirst())
						{
							// 获得联系人的电话号码
							String phoneNum =  phone.getString(phone.getColumnIndex(Phone.NUMBER)).replaceAll("-", "").replaceAll(" ", "").replace("+86", "");
							// 文本显示到输入框
							EditText view = (EditText)layout.findViewById(R.id(context, "edit_edit"));
							view.setText(phoneNum);
						}
						// 关闭光标
						phone.close();
					}
				}
			} 
			catch (Exception e) 
			{
				// Any exception from the lookup is shown as a toast with its text instead of
				// propagating, and the contact cursor is still closed in finally.
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			}
			finally
			{
				if (cursor != null) cursor.close();
			}
		}
	}
	
	public static void showInput(final Activity activity, final View layout)
	{
		final EditText editText = (EditText)layout.findViewById(App.id("edit_edit"));
		editText.requestFocus();

		// new Handler() binds to the calling thread's looper, so showInput must run on a thread
		// that has one, normally the main thread; the keyboard is requested 200 ms after focus.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	}
}
