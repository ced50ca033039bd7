/*
 * Supplies the question pages of a recycler-style list, picking a layout and view holder for each
 * question type and sending answer input into two maps keyed by question id. Taps on choice lists
 * and edits in text fields go into the answer cache, and answers passed to commitAnswer go into
 * the committed map. Each holder reads both maps when it is bound: the cache restores the user's
 * current selection, and in practice mode a committed answer reveals the right/wrong panel. The
 * mode fixed at construction decides whether input is accepted, whether finishing a question
 * notifies the listener, and whether the result panel can appear.
 */
package com.my.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.my.test.Answer;
import com.my.test.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class QuestionModule extends RVModule<Question> {
    /**
     * Modes passed to the constructor. Test and practice accept input; scan only displays saved
     * answers, because no click or text listeners are attached in that mode.
     */
    public static final int MODEL_TEST = 0;
    public static final int MODEL_PRACTICE = 1;
    public static final int MODEL_SCAN = 2;
    private ArrayList<Question> mQuestions;
    /**
     * Answers in progress, mapping question id to an answer tag, comma-joined tags or typed text.
     * Multiple-choice entries are kept in the question's option order.
     */
    private Map<String, String> mAnswersCache;
    /**
     * Answers the user has committed, mapping question id to answer. In practice mode, a present
     * entry is what makes a holder show the result panel.
     */
    private Map<String, String> mCommitAnswers;
    private int mModel;
    private FinishQuestionListener mFinishQuestionListener;
    public QuestionModule(ArrayList<Question> questions, FinishQuestionListener finishQuestionListener, int model) {
        mQuestions = questions;
        mAnswersCache = new HashMap<String, String>();
        mCommitAnswers = new HashMap<String, String>();
        mFinishQuestionListener = finishQuestionListener;
        mModel = model;
    }

    /**
     * Replaces the map outright rather than copying into it. Holders and listeners read the field
     * on each use, so later binds and taps use the new map, for example to show answers saved
     * earlier.
     */
    public void setAnswersCache(Map<String, String> answersCache) {
        mAnswersCache = answersCache;
    }
    /**
     * Called on submit. Nothing is redrawn here, so an already bound holder reflects the commit
     * only on its next bind.
     */
    public void commitAnswer(String id, String answer) {
        mCommitAnswers.put(id, answer);
    }
    @Override
    public int span() {
        return 1;
    }

    @Override
    public void releaseResource() {

    }

    @Override
    public void reshowResource(Context context) {

    }

    @Override
    public int getItemType(Question data) {
        // The question's item type doubles as the view type that getViewHolder switches on.
        return data.getItem_type();
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewtype) {
        RVBaseViewHolder holder = null;
        View view;
        if (viewtype == 1) {
            view = LayoutInflater.from(context).inflate(App.layout("test_item_question_single_choice"), parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0], ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new SingleChoiceViewHolder(context, view);
        } else if (viewtype == 2){
            view = LayoutInflater.from(context).inflate(App.layout("test_item_question_multiple_choice"), parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0], ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new MultipleChoiceViewHolder(context, view);
        } else if (viewtype == 4){
            view = LayoutInflater.from(context).inflate(App.layout("test_item_question_completion"), parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0], ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new CompletionViewHolder(context, view);
        } else if (viewtype == 5){
        	view = LayoutInflater.from(context).inflate(App.layout("test_item_question_read"), parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0], ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new ReadViewHolder(context, view);
        } else{
            view = LayoutInflater.from(context).inflate(App.layout("test_item_question_completion"), parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0], ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new CompletionViewHolder(context, view);
        }
        return holder;
    }

    @Override
    public int getRank() {
        return 1;
    }

    @Override
    public ArrayList<Question> getDatas() {
        return mQuestions;
    }

    public Map<String, String> getAnswersCache() {
        return mAnswersCache;
    }
    public Map<String, String> getCommitAnswers() {
        return mCommitAnswers;
    }


    /**
     * Single choice: the tapped option's tag replaces any earlier answer for the question read
     * from the list's tag. Only test mode treats a tap as finishing the question and notifies the
     * listener; practice waits for an explicit commit.
     */
    public AdapterView.OnItemClickListener mSingleOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Question question = (Question)parent.getTag(App.id("test_question_id"));
            Answer answer = (Answer) parent.getAdapter().getItem(position);
            mAnswersCache.put(question.getId(), answer.getTag());
            if (mModel == MODEL_TEST) {
                mFinishQuestionListener.onFinish(question);
            }
        }
    };
    /**
     * Multiple choice: the tapped tag is toggled in the cached string. The string is then rebuilt
     * in the question's option order, and the list's checks are resynced to match.
     */
    public AdapterView.OnItemClickListener mMultupleOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Question question = (Question)parent.getTag(App.id("test_question_id"));
            Answer answer = (Answer) parent.getAdapter().getItem(position);
            String ans = mAnswersCache.get(question.getId());
            // The toggle works by substring test. With a cache of "A,C", tapping A removes it to
            // give ",C", and tapping B appends it to give "A,CB".
            if (ans != null
                    && ans.contains(answer.getTag())) {
                ans = ans.replace(answer.getTag(), "");
            } else if (ans != null) {
                ans += answer.getTag();
            } else {
                ans = answer.getTag();
            }
            // Rebuilds the answer in option order with comma separators. Over options A to D,
            // "A,CB" becomes "A,B,C" and ",C" becomes "C", so stray commas never survive.
            String realans = "";
            ArrayList<Answer> answers = question.getAnswer();
            for (int i = 0; i < answers.size(); i++) {
                if (ans.contains(answers.get(i).getTag())) {
                    if ("".equals(realans)) {
                        realans = answers.get(i).getTag();
                    } else {
                        realans += "," + answers.get(i).getTag();
                    }
                    parent.setSelection(i);
                    ((ListView) parent).setItemChecked(i, true);
                } else {
                    ((ListView) parent).setItemChecked(i, false);
                }
            }
            // Deselecting the last option removes the entry instead of storing an empty string, so
            // the cache size counts only questions that have a selection.
            if (!"".equals(realans)) {
                mAnswersCache.put(question.getId(), realans);
            } else {
                mAnswersCache.remove(question.getId());
            }
        }
    };
    /**
     * Holds one single-choice page. The answer list's tag carries the bound question, so the
     * shared click listener knows which id to write.
     */
    public class SingleChoiceViewHolder extends RVBaseViewHolder{
        Context mContext;
        ListView mAnswersListView;
        View mTrueAnswerView;
        TextView mTrueAnswerText;
        ArrayList<View> mHolderViews;
        View mContainer;
        public SingleChoiceViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            mContainer = view;
            mHolderViews = Bean2View.holdViews(Question.class, (ViewGroup) view);
            mAnswersListView = (ListView) view.findViewById(App.id("answer"));
            // Scan mode attaches no listener, so taps there change nothing in the cache.
            if (mModel == MODEL_TEST) {
                mAnswersListView.setOnItemClickListener(mSingleOnItemClickListener);
            } else if (mModel == MODEL_PRACTICE) {
                mAnswersListView.setOnItemClickListener(mSingleOnItemClickListener);
            }
            mAnswersListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            mTrueAnswerView = view.findViewById(App.id("layout_true_answer"));
            mTrueAnswerText = (TextView) view.findViewById(App.id("true_answer"));
        }
        @Override
        public void onBindViewHolder(Question question) {
            // A recycled page can keep the scroll offset of a previous question, so each bind
            // starts at the top.
            mContainer.scrollTo(0, 0);
            mAnswersListView.setTag(App.id("test_question_id"), question);
            Bean2View.showViews(mContext, question, mHolderViews);
            // Restores the cached choice by matching its tag exactly against each option and
            // checking the first match.
            String cache = mAnswersCache.get(question.getId());
            if (cache != null) {
                ArrayList<Answer> answers = question.getAnswer();
                for (int i = 0;i < answers.size();i++) {
                    if (cache.equals(answers.get(i).getTag())) {
                        mAnswersListView.setSelection(i);
                        mAnswersListView.setItemChecked(i, true);
                        break;
                    }
                }
            }
            if (mModel == MODEL_TEST) {
                mTrueAnswerView.setVisibility(View.GONE);
            } else if (mModel == MODEL_PRACTICE) {
                // In practice mode the result panel appears only after a commit. The committed
                // answer must equal the true answer exactly; otherwise the wrong-answer text has
                // its @ replaced by the true answer.
                String commitAnswer = mCommitAnswers.get(question.getId());
                if (commitAnswer != null) {
                    mTrueAnswerView.setVisibility(View.VISIBLE);
                    if (commitAnswer.equals(question.getTrue_answer())) {
                        mTrueAnswerText.setText(Html.fromHtml(App.string("test_right")));
                    } else {
                        String value = App.string("test_wrong");
                        mTrueAnswerText.setText(Html.fromHtml(value.replace("@", question.getTrue_answer())));
                    }
                } else {
                    mTrueAnswerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Follows the same flow as the single-choice holder, but uses multiple selection and the
     * toggle listener.
     */
    public class MultipleChoiceViewHolder extends RVBaseViewHolder{
        Context mContext;
        ListView mAnswersListView;
        View mTrueAnswerView;
        TextView mTrueAnswerText;
        ArrayList<View> mHolderViews;
        View mContainer;
        public MultipleChoiceViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            mContainer = view;
            mHolderViews = Bean2View.holdViews(Question.class, (ViewGroup) view);
            mAnswersListView = (ListView) view.findViewById(App.id("answer"));
            if (mModel == MODEL_TEST) {
                mAnswersListView.setOnItemClickListener(mMultupleOnItemClickListener);
            } else if (mModel == MODEL_PRACTICE) {
                mAnswersListView.setOnItemClickListener(mMultupleOnItemClickListener);
            }
            mAnswersListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            mTrueAnswerView = view.findViewById(App.id("layout_true_answer"));
            mTrueAnswerText = (TextView) view.findViewById(App.id("true_answer"));
        }
        @Override
        public void onBindViewHolder(Question question) {
            mContainer.scrollTo(0, 0);
            mAnswersListView.setTag(App.id("test_question_id"), question);
            Bean2View.showViews(mContext, question, mHolderViews);
            String cache = mAnswersCache.get(question.getId());
            if (cache != null) {
                ArrayList<Answer> answers = question.getAnswer();
                for (int i = 0;i < answers.size();i++) {
                    // The cached value is a comma-joined tag list, so every option found inside it
                    // is checked. For example, "A,C" checks options A and C.
                    if (cache.contains(answers.get(i).getTag())) {
                        mAnswersListView.setSelection(i);
                        mAnswersListView.setItemChecked(i, true);
                    }
                }
            }
            if (mModel == MODEL_TEST) {
                mTrueAnswerView.setVisibility(View.GONE);
            } else if (mModel == MODEL_PRACTICE) {
                String commitAnswer = mCommitAnswers.get(question.getId());
                if (commitAnswer != null) {
                    mTrueAnswerView.setVisibility(View.VISIBLE);
                    if (commitAnswer.equals(question.getTrue_answer())) {
                        mTrueAnswerText.setText(Html.fromHtml(App.string("test_right")));
                    } else {
                        String value = App.string("test_wrong");
                        mTrueAnswerText.setText(Html.fromHtml(value.replace("@", question.getTrue_answer())));
                    }
                } else {
                    mTrueAnswerView.setVisibility(View.GONE);
                }
            }
        }
    }

    public class CompletionViewHolder extends RVBaseViewHolder{
        Context mContext;
        EditText mEditText;
        View mTrueAnswerView;
        ArrayList<View> mHolderViews;
        View container;
        TextView mTrueAnswerText;
            /**
             * Stores each non-empty edit as the question's cached answer. Clearing the field
             * leaves the previous cached value in place.
             */
            private TextWatcher mTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The question comes from the edit text's tag, which is set in
                    // onBindViewHolder.
                    Question question = (Question)mEditText.getTag(App.id("test_question_id"));
                    if (s.toString() != null
                            && !s.toString().isEmpty()) {
                        mAnswersCache.put(question.getId(), s.toString());
                    }
                }
            };
        public CompletionViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            container = view;
            mHolderViews = Bean2View.holdViews(Question.class, (ViewGroup) view);
            mEditText = (EditText) view.findViewById(App.id("answer"));
            // Test and practice accept input, hide the panel up front, and record text on each
            // change and on the done action. Scan mode disables editing and leaves the panel's
            // visibility untouched.
            if (mModel == MODEL_TEST || mModel == MODEL_PRACTICE) {
                mEditText.addTextChangedListener(mTextWatcher);
                mEditText.setOnEditorActionListener(mOnEditorActionListener);
                view.findViewById(App.id("layout_true_answer")).setVisibility(View.GONE);
            } else {
                mEditText.setEnabled(false);
            }
            mTrueAnswerView = view.findViewById(App.id("layout_true_answer"));
            mTrueAnswerText = (TextView) view.findViewById(App.id("true_answer"));
            KeyBoardHelper.controlKeyboardLayout(((ViewGroup)view).getChildAt(0), ((ViewGroup)view).getChildAt(0));
        }
        @Override
        public void onBindViewHolder(Question question) {
            container.scrollTo(0, 0);
            Bean2View.showViews(mContext, question, mHolderViews);
            // The tag must be set before setText below, because setText fires the watcher, which
            // reads this tag to decide which question to store under. Set afterwards, the watcher
            // would read the previous question, or none on a first bind.
            mEditText.setTag(App.id("test_question_id"), question);
            if (mAnswersCache != null) {
                String cache = mAnswersCache.get(question.getId());
                if (cache != null) {
                    mEditText.setText(cache);
                } else if (mModel == MODEL_SCAN) {
                    mEditText.setText(App.string("test_did_not_answer"));
                } else {
                    mEditText.setText("");
                }
                if (mModel == MODEL_PRACTICE) {
                    String commitAnswer = mCommitAnswers.get(question.getId());
                    if (commitAnswer != null) {
                        mTrueAnswerView.setVisibility(View.VISIBLE);
                        // A completion answer may list several accepted forms, split on the
                        // separator character and any whitespace around it. The commit counts as
                        // right if it equals any one of them, so "x 或 y" accepts "y".
                        if (Arrays.asList(question.getTrue_answer().trim().split("\\s*或\\s*")).contains(commitAnswer)) {
                            mTrueAnswerText.setText(Html.fromHtml(App.string("test_right")));
                        } else {
                            String value = App.string("test_wrong");
                            mTrueAnswerText.setText(Html.fromHtml(value.replace("@", question.getTrue_answer())));
                        }
                    } else {
                        mTrueAnswerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    /**
     * On the keyboard's done action, stores non-empty text and notifies the finish listener; this
     * holds in both modes that attach the listener. Returning false lets the default done handling
     * still run.
     */
    public TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Question question = (Question)v.getTag(App.id("test_question_id"));
                if (v.getText().toString() != null
                        && !v.getText().toString().isEmpty()) {
                    mAnswersCache.put(question.getId(), v.getText().toString());
                }
                mFinishQuestionListener.onFinish(question);
            }
            return false;
        }
    };

    /**
     * Reading pages take no input. The result panel is hidden in test and practice modes, and in
     * practice it is shown again once the question is committed.
     */
    public class ReadViewHolder extends RVBaseViewHolder{
        Context mContext;
        View mTrueAnswerView;
        TextView mTrueAnswerText;
        ArrayList<View> mHolderViews;
        View mContainer;
        public ReadViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            mContainer = view;
            mHolderViews = Bean2View.holdViews(Question.class, (ViewGroup) view);
            if (mModel == MODEL_TEST || mModel == MODEL_PRACTICE) {
                view.findViewById(App.id("layout_true_answer")).setVisibility(View.GONE);
            }
            mTrueAnswerView = view.findViewById(App.id("layout_true_answer"));
            mTrueAnswerText = (TextView) view.findViewById(App.id("true_answer"));
        }
        @Override
        public void onBindViewHolder(Question question) {
            mContainer.scrollTo(0, 0);
            Bean2View.showViews(mContext, question, mHolderViews);
            if (mAnswersCache != null) {
                if (mModel == MODEL_PRACTICE) {
                    String commitAnswer = mCommitAnswers.get(question.getId());
                    if (commitAnswer != null) {
                        mTrueAnswerView.setVisibility(View.VISIBLE);
                    } else {
                        mTrueAnswerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    /**
     * Notified when a question counts as finished: a single-choice tap in test mode, or the done
     * key on a completion field.
     */
    public interface FinishQuestionListener {
        void onFinish(Question question);
    }
}
