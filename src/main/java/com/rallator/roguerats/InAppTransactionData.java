/*
 * Mutable record of one in-app purchase, holding its order and product identifiers, purchase time,
 * purchase state and payload. InAppTransactionDataAccessHelper fills it from table rows or from
 * JSON through the setters, and fastjson serializes it through the getters. Only purchaseState is
 * an integer.
 */
package com.rallator.roguerats;

public class InAppTransactionData {
	private String _orderIdentifier;
	private String _productIdentifier;
	private String _purchaseTime;
	private int _purchaseState;
	private String _developerPayload;
	
	public String getOrderIdentifier()
	{
		return _orderIdentifier;
	}
	public void setOrderIdentifier(String orderIdentifier)
	{
		_orderIdentifier = orderIdentifier;
	}
	public String getProductIdentifier()
	{
		return _productIdentifier;
	}
	public void setProductIdentifier(String productIdentifier)
	{
		_productIdentifier = productIdentifier;
	}
	public String getPurchaseTime()
	{
		return _purchaseTime;
	}
	public void setPurchaseTime(String purchaseTime)
	{
		_purchaseTime = purchaseTime;
	}
	public int getPurchaseState()
	{
		return _purchaseState;
	}
	public void setPurchaseState(int purchaseState)
	{
		_purchaseState = purchaseState;
	}
	public String getDeveloperPayload()
	{
		return _developerPayload;
	}
	public void setDeveloperPayload(String developerPayload)
	{
		_developerPayload = developerPayload;
	}
}
