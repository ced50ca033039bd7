/*
 * Plain holder for an order's subject, body, price, order id and goods id, built empty or from a
 * JSONObject.
 */
package com.lf.pay;

import org.json.JSONObject;

public class PayBean {
	private String subject;
	private String body;
	private double price;
	private String orderId;
	private String goodsId;

	public PayBean() {
	}

	public PayBean(JSONObject json) {
		subject = json.optString("subject");
		body = json.optString("body");
		// optDouble gives NaN for a missing or non-numeric price; optString gives an empty string
		// for missing text keys.
		price = json.optDouble("price");
		orderId = json.optString("orderId");
		goodsId = json.optString("goodsId");
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
}
