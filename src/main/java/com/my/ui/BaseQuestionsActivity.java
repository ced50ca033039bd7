/*
 * Base screen for paging through questions: it inflates the question layout, wires the previous,
 * next and favorite controls to the embedded QuestionsFragment, and listens to its page changes so
 * the favorite button's activated state follows the current question. Once answers are cached,
 * leaving by back needs a second press within 1.5 seconds.
 */
package com.my.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.view.tools.CustomToastShow;
import com.mobi.tool.R;
import com.my.test.Question;
import com.my.test.QuestionLoader;

import java.util.ArrayList;

public abstract class BaseQuestionsActivity extends FragmentActivity implements QuestionModule.FinishQuestionListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Time of the last back press; static, so it is shared by every instance of every subclass.
	 */
	private static long mLastClickTime = 0;
	/** 问题展示及切换 */
	protected QuestionsFragment mQuestionsFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(App.layout("test_activity_questions"));
		findViewById(App.id("test_button_previous")).setOnClickListener(mClickListener);
		findViewById(App.id("test_button_next")).setOnClickListener(mClickListener);
		findViewById(App.id("test_layout_favorites")).setOnClickListener(mClickListener);
		View containContentView = findViewById(App.id("test_layout_container"));
		View footerView = findViewById(App.id("test_layout_buttons"));
		KeyBoardHelper.controlKeyboardLayout(containContentView, footerView);
		// The fragment is declared in the layout, so it exists after setContentView; the cast
		// expects that id to hold a QuestionsFragment.
		mQuestionsFragment = (QuestionsFragment) getSupportFragmentManager().findFragmentById(App.id("test_fragment_quesions"));
		mQuestionsFragment.setOnPageChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFinish(Question question) {
	}

	public void onBackPressed() {
		QuestionModule module = mQuestionsFragment.getQuestionModule();
		// Confirmation is needed only when the module has cached answers; otherwise back closes at
		// once.
		if ((module != null) && (module.getAnswersCache().size() > 0)) {
			long curTime = System.currentTimeMillis();
			// Example: presses at 10,000 and 11,200 ms give 1,200 < 1,500 and finish; a 2,000 ms
			// gap shows the quit toast and restarts the window from the second press.
			long timeD = Math.abs(curTime - mLastClickTime);
			mLastClickTime = curTime;
			if (timeD < 1500) {
				CustomToastShow.cancel();
				finish();
			} else {
				CustomToastShow.showToast(this, this.getString(R.string(this, "main_quit")), Toast.LENGTH_SHORT);
			}
		} else {
			finish();
		}
	}

	public Question getCurQuestion() {
		return mQuestionsFragment.getCurQuestion();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Favorite state is recomputed on every page change with contains, so it relies on
		// Question equality against the loader's list.
		ArrayList<Question> favorites = QuestionLoader.getInstance().getFavorites();
		boolean isFavorite = favorites.contains(getCurQuestion());
		findViewById(App.id("test_button_favorites")).setActivated(isFavorite);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == App.id("test_button_previous")) {
				mQuestionsFragment.previous();
			} else if (v.getId() == App.id("test_button_next")) {
				mQuestionsFragment.next();
			} else if (v.getId() == App.id("test_layout_favorites")) {
				// The list is reread after changeFavorites so the button state and the toast
				// reflect the resulting membership.
				QuestionLoader.getInstance().changeFavorites(mQuestionsFragment.getCurQuestion());
				ArrayList<Question> favorites = QuestionLoader.getInstance().getFavorites();
				boolean isFavorite = favorites.contains(mQuestionsFragment.getCurQuestion());
				View favoritesView = findViewById(App.id("test_button_favorites"));
				favoritesView.setActivated(isFavorite);
				if (isFavorite) {
					Toast.makeText(App.mContext, App.string("test_add_favorite"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(App.mContext, App.string("test_remove_favorite"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
