/*
 * Shows a list of questions one page at a time in a horizontal RecyclerView that snaps to a single
 * item. setQuestionLoader registers a receiver for the loader's broadcast action. goToLoad then
 * binds an adapter holding one QuestionModule, built from the loader's cached list for the given
 * LoadParam, and starts a load if that list is empty. When the loader broadcasts, the receiver
 * refreshes the list and updates the load help view. Idle scrolls and child attaches report the
 * current page to the listener set by setOnPageChangedListener, and previous/next scroll one page.
 * The view must exist and the loader must be set before goToLoad runs.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.LoadHelpView;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.UnitConvert;
import com.my.test.Question;
import com.my.test.QuestionLoader;

import java.util.ArrayList;

import static com.lf.app.App.id;
import static com.lf.app.App.layout;

public class QuestionsFragment extends Fragment implements RecyclerView.OnChildAttachStateChangeListener, QuestionModule.FinishQuestionListener {
	/**
	 * Created in onCreateView; every position helper below reads the current page from its layout
	 * manager.
	 */
	protected RecyclerView mRecyclerView;
	private QuestionModule mQuestionModule;
	/**
	 * Key passed to the loader for get and getLoadingStatus; goToLoad sets it and the receiver
	 * reads it.
	 */
	protected LoadParam mLoadParam;

	/**
	 * Runs when the loader broadcasts its action. It refreshes the list, then sets the help view
	 * to 1 on failure, 3 on success with no questions, or 2 on success with questions. Any other
	 * state leaves the help view unchanged. Before goToLoad has bound the list, it does nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			RecyclerView recyclerView = (RecyclerView) getView().findViewById(id("test_layout_recycler"));
			if (recyclerView.getAdapter() == null) {
				return;
			}
			((RVBaseAdapter) recyclerView.getAdapter()).refresh();
			if (mQuestionLoader.getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.LoadFail) {
				((LoadHelpView) getView().findViewById(id("test_layout_load_help"))).setLoadingStatus(1);
			} else if (mQuestionLoader.getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.LoadSuccess) {
				if (mQuestionLoader.get(mLoadParam).size() == 0) {
					((LoadHelpView) getView().findViewById(id("test_layout_load_help"))).setLoadingStatus(3);
				} else
					((LoadHelpView) getView().findViewById(id("test_layout_load_help"))).setLoadingStatus(2);
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the root gets no layout params from the container.
		View view = View.inflate(getContext(), layout("test_fragment_questions"), null);

		mRecyclerView = (RecyclerView) view.findViewById(id("test_layout_recycler"));
		// Not reversed, so position 0 is the leftmost page and next() moves right.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		/**
		 * 添加分割线
		 */
		mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
				// The 0.5dp right gap is added only in horizontal mode, converted to pixels for
				// the app context's density.
				if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
					outRect.set(0, 0, UnitConvert.DpToPx(App.mContext, 0.5f), 0);
			}
		});

		//SnapHelper 可以帮助控制recycleview滑动到哪个位置。
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		// The snap helper makes a fling settle on one item, so the first visible item can serve as
		// the current page.
		snapHelper.attachToRecyclerView(mRecyclerView);
		// The scroll listener handles focus and the keyboard when a swipe ends, and the attach
		// listener reports the page as children appear.
		mRecyclerView.addOnScrollListener(mOnScrollListener);
		mRecyclerView.addOnChildAttachStateChangeListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in setQuestionLoader.
		getContext().unregisterReceiver(mReceiver);
	}

	public Question getCurQuestion() {
		// With no children (no adapter bound yet, or an empty list) there is no current question.
		if (mRecyclerView.getChildCount() == 0) {
			return null;
		} else {
			return (Question) ((RVBaseAdapter) mRecyclerView.getAdapter()).getItem(getCurItemPosition());
		}
	}

	public ScrollView getCurQuestionView() {
		// Looks up the page's root view by adapter position and casts it to ScrollView; the result
		// is null when that position has no laid-out view.
		return (ScrollView) mRecyclerView.getLayoutManager().findViewByPosition(getCurItemPosition());
	}

	public int getCurItemPosition() {
		// findFirstVisibleItemPosition returns -1 (NO_POSITION) when nothing is laid out, and the
		// check below turns that into 0.
		int curItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		if (curItem <= 0)
			curItem = 0;
		return curItem;
	}

	@Override
	public void onChildViewAttachedToWindow(View view) {
		// This reports the first visible position, which may not be the position of the child that
		// was just attached.
		mPageChangeListener.onPageSelected(getCurItemPosition());
	}

	@Override
	public void onChildViewDetachedFromWindow(View view) {
	}

	protected QuestionLoader mQuestionLoader;
	/**
	 * Starting at -1 means the first idle state after binding always counts as a page change.
	 */
	int mCurIndex = -1;
	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Acts only once scrolling stops, when pages exist and the page differs from the last
			// one handled, so repeated idle events on one page do not refocus it.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && mRecyclerView.getChildCount() != 0 && mCurIndex != getCurItemPosition()) {
				mCurIndex = getCurItemPosition();
				// The current page's view with id "answer" gets focus if it has one.
				View answerView = getCurQuestionView().findViewById(id("answer"));
				if (answerView != null) {
					answerView.requestFocus();
				}

				// If that view is missing or is not an EditText, the keyboard is hidden; an
				// EditText answer keeps whatever keyboard state it has.
				if (answerView == null || !(answerView instanceof EditText)) {
					InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if (mPageChangeListener != null)
					mPageChangeListener.onPageSelected(getCurItemPosition());
			}
		}

	};

	/**
	 * Chooses between two kinds of scroll. Example: visible items are 3..4 and the target is 4, so
	 * movePosition is 1; child 1's left edge is, say, 720px, and smoothScrollBy(720, 0) brings it
	 * to the left edge. A target of 2 or 5 is off screen and goes to smoothScrollToPosition.
	 */
	private void smoothMoveToPosition(RecyclerView recyclerView, final int position) {
		// 第一个可见位置
		int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		// 最后一个可见位置
		int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
		if (position < firstItem) {
			// 直接滑动到上面
			recyclerView.smoothScrollToPosition(position);
		} else if (position <= lastItem) {
			int movePosition = position - firstItem;
			// Guards getChildAt against an index outside the attached children.
			if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
				// 如果在屏幕可见范围内，那么滑动差值（相对于屏幕的左边）
				int left = recyclerView.getChildAt(movePosition).getLeft();
				recyclerView.smoothScrollBy(left, 0);
			}
		} else {
			recyclerView.smoothScrollToPosition(position);

		}
	}

	/**
	 * Needs an attached fragment, because it registers through getContext(); the filter accepts
	 * only this loader's action string.
	 */
	public void setQuestionLoader(QuestionLoader questionHelper) {
		mQuestionLoader = questionHelper;
		IntentFilter filter = new IntentFilter();
		filter.addAction(mQuestionLoader.getAction());
		getContext().registerReceiver(mReceiver, filter);
	}

	public QuestionLoader getQuestionLoader() {
		return mQuestionLoader;
	}

	/**
	 * The model is passed to QuestionModule, and listener receives finished questions. The help
	 * view is set to 0 while a load runs, or to 2 at once when cached questions exist.
	 */
	public void goToLoad(LoadParam loadParam, int model,QuestionModule.FinishQuestionListener listener, String from) {
		mLoadParam = loadParam;
		// The module is built on the loader's list for this param; later refreshes from the
		// receiver redraw from the loader's data.
		mQuestionModule = new QuestionModule(mQuestionLoader.get(mLoadParam), listener, model);
		ArrayList<RVModule<?>> modules = new ArrayList<>();
		modules.add(mQuestionModule);
		mRecyclerView.setAdapter(new RVBaseAdapter(modules));
		mRecyclerView.setVisibility(View.VISIBLE);
		// An empty cache logs a "show_question" event and starts a load, and the receiver then
		// handles the result.
		if (mQuestionLoader.get(mLoadParam).size() == 0) {
			DataCollect.getInstance(App.mContext).addEvent(getContext(), "show_question", "test");
			mQuestionLoader.loadResource(mLoadParam);
			LoadHelpView loadHelpView = (LoadHelpView) getView().findViewById(id("test_layout_load_help"));
			loadHelpView.setLoadingStatus(0);
		} else {
			((LoadHelpView) getView().findViewById(id("test_layout_load_help"))).setLoadingStatus(2);
		}
	}

	@Override
	public void onFinish(Question question) {
	}

	public QuestionModule getQuestionModule() {
		return mQuestionModule;
	}

	public LoadParam getLoadParam() {
		return mLoadParam;
	}

	public void previous() {
		int curItem = getCurItemPosition();
		// At the first page (0), there is nothing earlier, so no scroll happens.
		if (curItem > 0) {
			smoothMoveToPosition(mRecyclerView, curItem - 1);
		}
	}

	public void next() {
		int curItem = getCurItemPosition();
		// Always asks for the next position; a target past the last visible item takes the
		// smoothScrollToPosition branch.
		smoothMoveToPosition(mRecyclerView, curItem + 1);
	}

	/**
	 * Only onPageSelected is called, from the scroll listener and the child-attach callback.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener ;
	public void setOnPageChangedListener(ViewPager.OnPageChangeListener pageChangeListener) {
		mPageChangeListener = pageChangeListener;
	}
}
