/*
 * Home tab that hosts a TestsFragment list with a header, a grid of entries, a banner, the user's
 * avatar and a day countdown, and routes taps to login, search, random questions or a random test.
 * A broadcast receiver registered in onActivityCreated and removed in onDestroyView refreshes the
 * entry grid when the entry manager reports this list's id, and the avatar when auto-login fires.
 * While the banner is dragged, its touch listener turns off the list's pull-to-refresh so the two
 * gestures do not compete.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Banner;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.imagecache.CircleImageView;
import com.mobi.tool.R;
import com.my.test.Test;
import com.my.test.TestLoader;
import com.my.ui.adapter.GridEntryAdapter;
import com.zw.zuji.user.User;
import com.zw.zuji.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Id of the entry list shown in the grid; entry broadcasts carrying any other id are ignored.
     */
    private String ENTRY_LIST_ID = App.string("entry_list_id");
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                if (ENTRY_LIST_ID.equals(intent.getStringExtra("id"))) {
                    // The result is not used; the grid is refreshed only through
                    // notifyDataSetChanged on the adapter it already has.
                    EntryManager.getInstance(App.mContext).get(ENTRY_LIST_ID);
                    GridView gridEntry = (GridView) getView().findViewById(App.id("home_grid_entry"));
                    ((GridEntryAdapter) gridEntry.getAdapter()).notifyDataSetChanged();
                }
            } else if (intent.getAction().equals(UserManager.getInstance(getContext()).getAutoLoginAction())) {
                // On auto-login the avatar is reloaded from the current user's online head path.
                User user = UserManager.getInstance(getContext()).getUser();
                CircleImageView imageHead = (CircleImageView) getView().findViewById(App.id("home_image_head"));
                imageHead.setImagePath(user.getOnlineHeadPath());
            }
        }
    };

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(App.layout("test_activity_home"), null);
        return view;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(EntryManager.getInstance(App.mContext).getAction());
        filter.addAction(UserManager.getInstance(getContext()).getAutoLoginAction());
        // Unregistered in onDestroyView.
        getContext().registerReceiver(mReceiver, filter);
        Uri uri = Uri.parse(App.string("home_test_uri"));
        TestsFragment fragment = (TestsFragment) getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
        View headView = View.inflate(getContext(), App.layout("test_layout_home_head"), null);
        // The header is added before loading starts so it sits above the loaded tests.
        fragment.getListView().addHeaderView(headView);
        fragment.goToLoad(new LoadParam().addParams(uri));
        GridView gridEntry = (GridView) getView().findViewById(App.id("home_grid_entry"));
        GridEntryAdapter entryAdapter = new GridEntryAdapter(getContext(), EntryManager.getInstance(App.mContext).get(ENTRY_LIST_ID));
        gridEntry.setAdapter(entryAdapter);
        // The adapter is built from the current list first, then a load starts; the receiver
        // refreshes the grid when the load is broadcast.
        EntryManager.getInstance(App.mContext).load(ENTRY_LIST_ID);
        Banner banner = (Banner) getView().findViewById(R.id(getActivity(), "home_banner"));
        banner.setOnTouchListener(this);
        User user = UserManager.getInstance(getContext()).getUser();
        // A missing user or empty id starts a login; the avatar below is still set from any user
        // object present.
        if ((user == null) || (user.getId() == null) || ("".equals(user.getId()))) {
            UserManager.getInstance(getContext()).login();
        }
        CircleImageView imageHead = (CircleImageView) getView().findViewById(App.id("home_image_head"));
        if (user != null) {
            imageHead.setImagePath(user.getOnlineHeadPath());
        }
        // Any parse or format failure is swallowed and leaves the countdown text unchanged.
        try {
            TextView view = (TextView) getView().findViewById(App.id("home_text_time"));
            String time = App.string("home_time");
            // Today is formatted and reparsed in the same yyyy-MM-dd pattern, truncating it to
            // local midnight so the difference counts whole days.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date targetDate = format.parse(time);
            Date today = format.parse(format.format(new Date()));
            long timeMil = targetDate.getTime() - today.getTime();
            long days = 0;
            if (timeMil > 0) {
                // Example: a target 10 days ahead gives 864,000,000 / 86,400,000 = 10; a past or
                // same-day target keeps days at 0.
                days = timeMil / (24 * 60 * 60 * 1000);
            }

            // The day count is wrapped in a red font tag, then inserted into the prefix string and
            // rendered by Html.fromHtml.
            String redFont = "<font color=\"#ff0000\">%d</font>";
            String redDays = String.format(redFont, (int) days);

            view.setText(Html.fromHtml(String.format(App.string("home_time_pre"), redDays)));
        } catch (Exception e) {
        }
        getView().findViewById(App.id("home_image_head")).setOnClickListener(this);
        getView().findViewById(App.id("home_button_search")).setOnClickListener(this);
        getView().findViewById(App.id("home_layout_random_question")).setOnClickListener(this);
        getView().findViewById(App.id("home_layout_random_test")).setOnClickListener(this);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is passed on as true only once the view exists, so a call before onCreateView
        // records the fragment as not visible.
        super.setUserVisibleHint((isVisibleToUser) && (getView() != null));
        if ((isVisibleToUser) && (getView() != null)) {
            refreshAccount();
        }
    }

    public void onResume() {
        super.onResume();
        refreshAccount();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == App.id("home_image_head")) {
            User user = UserManager.getInstance(App.mContext).getUser();
            // The login screen opens only when the user has no phone number; otherwise tapping the
            // avatar does nothing.
            if ((user == null) || (user.getPhoneNum() == null) || (user.getPhoneNum().isEmpty())) {
                Intent intent = new Intent();
                intent.setClass(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        } else if (view.getId() == App.id("home_button_search")) {
            DataCollect.getInstance(App.mContext).addEvent(getActivity(), "click_search");
            DataCollect.getInstance(App.mContext).onceEvent(getActivity(), "once_click_search");
            Intent intent = new Intent();
            intent.setClass(getContext(), SearchActivity.class);
            startActivity(intent);
        } else if (view.getId() == App.id("home_layout_random_question")) {
            DataCollect.getInstance(App.mContext).addEvent(getActivity(), "click_random_quesition");
            DataCollect.getInstance(App.mContext).onceEvent(getActivity(), "once_click_random_quesition");
            Intent intent = new Intent();
            // Only data and extras are set, so the system picks the target activity from the URI.
            intent.setData(Uri.parse("questions://www.quizapp.example/question/questionList.json?sort=random"));
            intent.putExtra("title", App.string("home_random_question"));
            intent.putExtra("random", "true");
            startActivity(intent);
        } else if (view.getId() == App.id("home_layout_random_test")) {
            Uri uri = Uri.parse(App.string("home_test_uri"));
            // Uses the tests TestLoader already holds for the same URI the list loaded; with none,
            // the tap does nothing.
            ArrayList<Test> tests = TestLoader.getInstance().get(new LoadParam().addParams(uri));
            if (tests.size() != 0) {
                // Math.random is in [0,1), so a size of 5 gives an index from 0 to 4.
                int index = (int) (tests.size() * Math.random());
                Test test = tests.get(index);
                Gson gson = new Gson();
                Intent intent = new Intent(getContext(), TestActivity.class);
                // The chosen test is passed as a Gson JSON string under the "test" extra.
                intent.putExtra("test", gson.toJson(test));
                getContext().startActivity(intent);
            }
        }
    }

    public void refreshAccount() {
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onActivityCreated.
        getContext().unregisterReceiver(mReceiver);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // A move inside the banner turns off the list's pull-to-refresh; up or cancel
                // turns it back on.
                TestsFragment fragment = (TestsFragment) getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
                fragment.getSwipeRefreshLayout().setEnabled(false);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                TestsFragment fragment = (TestsFragment) getChildFragmentManager().findFragmentById(App.id("home_layout_tests"));
                fragment.getSwipeRefreshLayout().setEnabled(true);
            }
            break;
        }
        // Returning false lets the banner still handle the touch itself.
        return false;
    }
}
