/*
 * Reads and writes payment status rows of the local SQLite database through DataAccessHelper,
 * exchanging them with callers as JSON. Each method opens the database, does its work and closes
 * it in a finally block. Any exception is logged and swallowed, so callers see only the return
 * value.
 */
package com.rallator.roguerats;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class InAppPaymentStatusDataAccessHelper extends DataAccessHelper {

	public InAppPaymentStatusDataAccessHelper()
	{
	}
	
	public String getInAppPaymentStatus() {
		// Stays empty when the table has no rows or any step fails, so an empty string means
		// either case.
		String fastbucksPaymentStatusJSon = "";

		try
		{
			openDatabase();
			
			String query = "SELECT * FROM InAppPaymentStatus";
			Cursor resultCursor = executeQuery(query, new String[0]);
			resultCursor.moveToFirst();
			
			if(resultCursor.getCount() > 0) {
				int count = resultCursor.getCount();
				InAppPaymentStatusData[] inAppPaymentStatuses = new InAppPaymentStatusData[count];
				
				for(int i = 0; i < count; i++)
				{
					inAppPaymentStatuses[i] = new InAppPaymentStatusData();
					// The flag is stored as text; only a value equal to TRUE, ignoring case and
					// surrounding spaces, reads as true.
					inAppPaymentStatuses[i].setPaymentInProgress(stringToBool(resultCursor.getString(resultCursor.getColumnIndex("paymentInProgress"))));
					inAppPaymentStatuses[i].setProductIdentifier(resultCursor.getString(resultCursor.getColumnIndex("productIdentifier")));
					resultCursor.moveToNext();
				}
				
				fastbucksPaymentStatusJSon = JSON.toJSONString(inAppPaymentStatuses);
			}
		}
		catch(Exception ex)
		{
			Log.d("FLT", ex.toString());
		}
		finally
		{
			closeDatabase();
		}
		
		return fastbucksPaymentStatusJSon;
	}
	
	public void saveInAppPaymentStatus(String inAppPaymentStatusJson)
	{
		try
		{
			openDatabase();
			
			InAppPaymentStatusData inAppPaymentStatus = JSON.parseObject(inAppPaymentStatusJson, InAppPaymentStatusData.class);
			
			// Only an existing row for the product changes; a product with no row is not inserted.
			String query = "UPDATE InAppPaymentStatus SET paymentInProgress = ? WHERE productIdentifier = ?";
			executeCommand(query, new String[]{boolToString(inAppPaymentStatus.getPaymentInProgress()), inAppPaymentStatus.getProductIdentifier()});
		}
		catch(Exception ex)
		{
			Log.d("FLT", ex.toString());
		}
		finally
		{
			closeDatabase();
		}
	}
}
