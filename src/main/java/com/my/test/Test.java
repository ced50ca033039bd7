/*
 * Holds one exam, as mapped by Gson from server JSON and as kept in the finished-exam record. Most
 * accessors just read and write fields, but getName() and getUpdate_time() reshape their values,
 * and equals() compares by id only.
 */
package com.my.test;

import com.lf.app.App;
import com.zaaach.citypicker.CityManager;
import com.zaaach.citypicker.model.City;

public class Test {
	private String id;
	private String name;
	private float total_score;
	private String year;
	private float pass_score;
	private int answer_time;
	private int type;
	private int question_num;
	private String region;
	private String image;
	private String update_time;
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		// When a city is set, every occurrence of the "test_name_replacement" string resource in
		// the name is replaced by the city's root value. With no city the stored name is returned
		// unchanged.
		City city = CityManager.getInstance(App.mContext).getCity();
		if (city != null) {
			return name.replace(App.string("test_name_replacement"), city.getRoot());
		} else {
			return name;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getTotal_score() {
		return total_score;
	}

	public void setTotal_score(float total_score) {
		this.total_score = total_score;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public float getPass_score() {
		return pass_score;
	}

	public void setPass_score(float pass_score) {
		this.pass_score = pass_score;
	}

	public int getAnswer_time() {
		return answer_time;
	}

	public void setAnswer_time(int answer_time) {
		this.answer_time = answer_time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getQuestion_num() {
		return question_num;
	}

	public void setQuestion_num(int question_num) {
		this.question_num = question_num;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUpdate_time() {
		// A null time gives an empty string. Anything longer than 11 characters is cut to its
		// first 11, so a 19-character value returns characters 0 to 10.
		if (update_time == null) {
			return "";
		} else {
			if (update_time.length() > 11) {
				return update_time.substring(0, 11);
			} else {
				return update_time;
			}
		}
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	@Override
	public boolean equals(Object o) {
		// Two exams are equal when their ids match. A non-Test argument fails the cast, and a null
		// argument or a null id throws; all of these fall to the catch and return false.
		// TestLoader.saveRecord() relies on this id match.
		try {
			Test test = (Test) o;
			return test.getId().equals(getId());
		} catch (Exception e) {
		}
		return false;
	}
}
