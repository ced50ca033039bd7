/*
 * Keeps a most-recent-first list of search words, cached in mWords and persisted as a Gson JSON
 * array in SharedPreferences whose file name and key are both TAG. Each public method loads the
 * list lazily on first use and writes the whole list back after any change.
 */
package com.my.test.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SearchHistory {

    private final static String TAG = "search_history";

    public ArrayList<String> mWords;

    public void addHistory(Context context, String word) {
        if (mWords == null) {
            mWords = getDataList(context, TAG);
        }
        // A repeated word moves to the front instead of appearing twice; the list has no size
        // limit.
        if (mWords.contains(word)) {
            mWords.remove(word);
        }
        mWords.add(0, word);
        setDataList(context, TAG, mWords);
    }

    public ArrayList<String> getHistory(Context context) {
        if (mWords == null) {
            mWords = getDataList(context, TAG);
        }
        return mWords;
    }

    public void clear(Context context) {
        if (mWords == null) {
            // Clearing before any load still writes an empty list, replacing stored history.
            mWords = new ArrayList<>();
        }else {
            mWords.clear();
        }
        setDataList(context, TAG, mWords);
    }

    public static <T> void setDataList(Context context, String tag, ArrayList<T> datalist) {
        if (null == datalist) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(tag, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        // Clearing the editor first leaves only this one key in the preferences file.
        editor.clear();
        editor.putString(tag, strJson);
        editor.commit();

    }

    public static <T> ArrayList<T>
    getDataList(Context context, String tag) {
        ArrayList<T> datalist = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(tag, 0);
        String strJson = sharedPreferences.getString(tag, null);
        if (strJson == null) {
            return datalist;
        }
        Gson gson = new Gson();
        // T is erased at runtime, so Gson builds elements from their JSON form; stored strings
        // come back as strings.
        datalist = gson.fromJson(strJson, new TypeToken<ArrayList<T>>() {
        }.getType());
        return datalist;

    }

}
