/*
 * Mutable record of one product's payment-in-progress flag, read from the InAppPaymentStatus table
 * and converted to and from JSON by the payment status helper.
 */
package com.rallator.roguerats;

public class InAppPaymentStatusData {
	private boolean _paymentInProgress;
	private String _productIdentifier;
	
	public boolean getPaymentInProgress()
	{
		return _paymentInProgress;
	}
	public void setPaymentInProgress(boolean paymentInProgress)
	{
		_paymentInProgress = paymentInProgress;
	}
	public String getProductIdentifier()
	{
		return _productIdentifier;
	}
	public void setProductIdentifier(String productIdentifier)
	{
		_productIdentifier = productIdentifier;
	}
}
