/*
 * Callback for a payment outcome, given the order id, an int result and a reason text.
 */
package com.lf.pay;

public interface PayListener {
	void payResult(String orderId, int result, String reason);
}
