/*
 * Single entry point for the test answer storage. It opens one SQLite file under the app's
 * external files folder and shares that handle with AnswerDBUtil and the two title table helpers,
 * which create their tables on first use. Answer methods pass through to AnswerDBUtil, and answers
 * to side questions are stored under the question id and side id joined into one key. computeScore
 * and getWrongAnswer read all stored answers of a test and compare them with each question's true
 * answer. relese closes the database and drops the shared instance, so the next getInstance opens
 * it again.
 */
package com.my.test.answer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.my.test.Question;
import com.my.test.answer.table.TableTitleCollectionUtil;
import com.my.test.answer.table.TableTitleWrongUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnswerManager {

	/**
	 * Shared instance, created by getInstance and cleared by relese.
	 */
	private static AnswerManager mAnswerManager;
	
	private AnswerDBUtil mAnswerDBUtil;
	
	private TableTitleWrongUtil mTableTitleWrongUtil;
	
	private TableTitleCollectionUtil mTableTitleCollectionUtil;
	
	private SQLiteDatabase mSQLDataBase;
	
	private final String DATABASE_TEST = "db_my_test.db";
	
	/**
	 * Builds "<external files dir>/test/db_my_test.db" and creates the folder first so
	 * openOrCreateDatabase can create the file, then lets each helper create its missing tables.
	 */
	private AnswerManager(Context context) {
		String root_path = context.getApplicationContext().getExternalFilesDir(null)
								+ File.separator + "test";
		File folder = new File(root_path);
		if(!folder.exists()){
			folder.mkdirs();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(root_path).append("/").append(DATABASE_TEST);
		mSQLDataBase = SQLiteDatabase.openOrCreateDatabase(builder.toString(), null);
		
		mAnswerDBUtil = new AnswerDBUtil(mSQLDataBase);
		mAnswerDBUtil.initDB(context);
		
		mTableTitleWrongUtil = new TableTitleWrongUtil(mSQLDataBase);
		mTableTitleWrongUtil.initDB(context);
		
		mTableTitleCollectionUtil = new TableTitleCollectionUtil(mSQLDataBase);
		mTableTitleCollectionUtil.initDB(context);
	}
	
	/**
	 * Creates the instance on the first call; later calls return it and ignore their context until
	 * relese clears it.
	 */
	public static AnswerManager getInstance(Context context){
		if(mAnswerManager == null){
			mAnswerManager = new AnswerManager(context);
		}
		return mAnswerManager;
	}
	
	/**
	 * Null or empty answers are ignored, so they never clear a stored answer; removal goes through
	 * deleteAnswer.
	 */
	public void addUserAnswer (String test_id, String question_id, String answer){
		if(answer != null && !answer.equals("")){
			mAnswerDBUtil.insertDB(test_id, question_id, answer);
		}
	}

	/**
	 * The key is plain concatenation: question "12" with side question "3" is stored under "123".
	 */
	public void addUserAnswer (String test_id, String question_id, String side_question_id, String answer){
		if(answer != null && !answer.equals("")){
			mAnswerDBUtil.insertDB(test_id, question_id + side_question_id, answer);
		}
	}
	
	public String getAnswer (String test_id, String question_id){
		return mAnswerDBUtil.searchDB(test_id, question_id);
	}
	
	public String getAnswer (String test_id, String question_id, String side_question_id){
		return mAnswerDBUtil.searchDB(test_id, question_id + side_question_id);
	}
	
	/**
	 * May return null when the test has no stored answers.
	 */
	public Map<String, String> getAnswer (String test_id){
		return mAnswerDBUtil.searchDB(test_id);
	}
	
	public List<String> getAllTestId (){
		return mAnswerDBUtil.searchTestId();
	}
	
	public void deleteAnswer(String test_id){
		mAnswerDBUtil.deleteDB(test_id);
	}

	public void deleteAnswer(String test_id, String question_id){
		mAnswerDBUtil.deleteDB(test_id, question_id);
	}
	
	public void deleteAnswer(String test_id, String question_id, String side_question_id){
		mAnswerDBUtil.deleteDB(test_id, question_id + side_question_id);
	}
	
	/**
	 * Adds up the score of each question whose stored answer, looked up by question id, matches.
	 * For item type 4, a true answer "A或 B" gives the alternatives "A" and "B" after trimming, so
	 * a stored "B" scores. Other types need exactly the true answer string, and empty or missing
	 * answers score nothing.
	 */
	public float computeScore(String test_id, List<Question> questions){
		float score = 0;
		
		Map<String, String> answers = getAnswer(test_id);
		// no stored answers: treat every question as unanswered
		if(answers == null){
			answers = new HashMap<String, String>();
		}
		
		for (Question question : questions) {
			String user_answer = answers.get(question.getId());
			// item type 4 accepts any of several answers separated by "或"
			if(question.getItem_type() == 4){
				String [] tureanswers = question.getTrue_answer().split("或");
				boolean is_right = false;
				for (String tureanswer : tureanswers) {
					if(user_answer != null && user_answer.equals(tureanswer.trim())){
						is_right = true;
						break;
					}
				}
				if(is_right){
					score += question.getScore();
				}
			}else{
				if(user_answer == null || user_answer.equals("")){
					continue;
				}
				if(user_answer.equals(question.getTrue_answer())){
					score += question.getScore();
				}
			}
		}
		return score;
	}
	
	/**
	 * Maps question id to user answer for every question not answered correctly under the same
	 * rules as computeScore. Unanswered questions are included with a null value.
	 */
	public Map<String, String> getWrongAnswer(String test_id, List<Question> questions){
		Map<String, String> wrong_result = new HashMap<String, String>();
		Map<String, String> answers = getAnswer(test_id);
		// no stored answers: treat every question as unanswered
		if(answers == null){
			answers = new HashMap<String, String>();
		}
		for (Question question : questions) {
			String user_answer = answers.get(question.getId());
			if(question.getItem_type() == 4){
				String [] tureanswers = question.getTrue_answer().split("或");
				boolean is_right = false;
				for (String tureanswer : tureanswers) {
					if(user_answer != null && user_answer.equals(tureanswer.trim())){
						is_right = true;
						break;
					}
				}
				if(!is_right){
					wrong_result.put(question.getId(), user_answer);
				}
			}else{
				if((user_answer != null && !user_answer.equals("")) && user_answer.equals(question.getTrue_answer())){
					continue;
				}else{
					wrong_result.put(question.getId(), user_answer);
				}
			}
			
		}
		return wrong_result;
	}

	public void saveCollectionTitle(String test_id, String title_id, String side_title_id, String json, int code_version){
		mTableTitleCollectionUtil.insert(test_id, title_id, side_title_id, json, code_version);
	}
	
	/**
	 * Returns collection rows whose code_version is at least the given one, paged from startNum up
	 * to endNum, or null when none match.
	 */
	public List<JSONObject> getCollectionTitle(int code_version, int startNum, int endNum){
		return mTableTitleCollectionUtil.searchAll(code_version, startNum, endNum);
	}
	
	public void saveWrongTitle(String test_id, String title_id, String side_title_id, String json, int code_version){
		mTableTitleWrongUtil.insert(test_id, title_id, side_title_id, json, code_version);
	}
	
	public List<JSONObject> getWrongTitle(int code_version, int startNum, int endNum){
		return mTableTitleWrongUtil.searchAll(code_version, startNum, endNum);
	}
	
	public void removeWrongTitle(String test_id, String title_id, String side_title_id){
		mTableTitleWrongUtil.deleteDB(test_id, title_id, side_title_id);
	}
	
	public void removeCollectionTitle(String test_id, String title_id, String side_title_id){
		mTableTitleCollectionUtil.deleteDB(test_id, title_id, side_title_id);
	}
	
	/**
	 * The released instance must not be reused; callers get a new one, with a newly opened
	 * database, from getInstance.
	 */
	public void relese(){
		closeDB();
		mAnswerDBUtil = null;
		mAnswerManager= null;
	}
	
	/**
	 * Guards against a database that is already closed, so repeated calls do nothing.
	 */
	private void closeDB(){
		if(mSQLDataBase != null && mSQLDataBase.isOpen()){
			mSQLDataBase.close();
		}
	}
}
