/*
 * Data holder for one question: type, correct answer, score, annotation and options, plus an index
 * the client sets.
 */
package com.my.test;

import java.util.ArrayList;

/**
 * 题目
 */
public class Question {
	private String id;
	private String paper_id;
	/**
	 * 1 单选, 2 多选, 4 填空, 5 阅读
	 */
	private int item_type;
	private String name;
	private String true_answer;
	private float score;
	/**
	 * 序号，由客户端设置
	 */
	private int index;
	private String annotation;
	private ArrayList<Answer> answer;

	public String getId() {
		return id;
	}

	public String getPaper_id() {
		return paper_id;
	}

	public int getItem_type() {
		return item_type;
	}

	public String getTrue_answer() {
		return true_answer;
	}

	public float getScore() {
		return score;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getAnnotation() {
		return annotation;
	}

	public ArrayList<Answer> getAnswer() {
		return answer;
	}

	@Override
	public boolean equals(Object o) {
		try {
			Question question = (Question) o;
			// Equal when the ids match. Any exception gives false, e.g. when o is null, is not a
			// Question, or has a null id.
			return question.getId().equals(getId());
		} catch (Exception e) {
		}
		return false;
	}
}
