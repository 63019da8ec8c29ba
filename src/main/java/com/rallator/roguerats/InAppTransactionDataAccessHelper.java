/*
 * Stores and reads purchase records in the InAppTransactionData table of the local database,
 * exchanging them with callers as JSON. Each method opens the database, runs one statement and
 * closes it in a finally block. Because the base constructor already opens and closes the database
 * once to check the schema version, creating a helper touches the database before any call.
 * Exceptions are logged and swallowed.
 */
package com.rallator.roguerats;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class InAppTransactionDataAccessHelper extends DataAccessHelper {

	public InAppTransactionDataAccessHelper()
	{
	}

	public String loadInAppTransactionsData() {
		// Empty when the table has no rows or anything fails; otherwise a JSON array with one
		// object per row, in cursor order.
		String inAppTransactionsDataJSon = "";

		try {
			openDatabase();

			String query = "SELECT * FROM InAppTransactionData";
			Cursor resultCursor = executeQuery(query, new String[0]);

			if (resultCursor.getCount() > 0) {
				int count = resultCursor.getCount();
				InAppTransactionData[] inAppTransactionsData = new InAppTransactionData[count];
				resultCursor.moveToFirst();

				for (int i = 0; i < count; i++) {
					inAppTransactionsData[i] = new InAppTransactionData();
					inAppTransactionsData[i].setOrderIdentifier(resultCursor.getString(resultCursor.getColumnIndex("orderIdentifier")));
					inAppTransactionsData[i].setProductIdentifier(resultCursor.getString(resultCursor.getColumnIndex("productIdentifier")));
					inAppTransactionsData[i].setPurchaseTime(resultCursor.getString(resultCursor.getColumnIndex("purchaseTime")));
					inAppTransactionsData[i].setPurchaseState(resultCursor.getInt(resultCursor.getColumnIndex("purchaseState")));
					inAppTransactionsData[i].setDeveloperPayload(resultCursor.getString(resultCursor.getColumnIndex("developerPayload")));
					resultCursor.moveToNext();
				}

				inAppTransactionsDataJSon = JSON.toJSONString(inAppTransactionsData);
			}
		} catch (Exception ex) {
			Log.d("FLT", ex.toString());
		} finally {
			closeDatabase();
		}

		return inAppTransactionsDataJSon;
	}

	public boolean transactionExistsInDb(String orderIdentifier) {
		// False both when no row matches and when the query fails, so callers cannot tell these
		// cases apart.
		boolean transactionExists = false;

		try {
			openDatabase();

			String query = "SELECT * FROM InAppTransactionData WHERE orderIdentifier = ?";
			Cursor resultCursor = executeQuery(query, new String[]{orderIdentifier});
			resultCursor.moveToFirst();

			if (resultCursor.getCount() > 0) {
				transactionExists = true;
				Log.d("MSG", "Transaction exists in DB");
			}
		} catch (Exception ex) {
			Log.d("FLT", ex.toString());
		} finally {
			closeDatabase();
		}

		return transactionExists;
	}

	public void saveInAppTransaction(String inAppTransactionsDataJson) {
		try {
			openDatabase();

			// The JSON keys must match the record's property names, such as orderIdentifier, for
			// fastjson to fill the fields; missing keys leave them null or 0.
			InAppTransactionData inAppTransactionData = JSON.parseObject(inAppTransactionsDataJson, InAppTransactionData.class);
			String query = "INSERT INTO InAppTransactionData (orderIdentifier, productIdentifier, purchaseTime, purchaseState, developerPayload) VALUES (?,?,?,?,?)";
			// Values bind in column order; purchaseState goes in as decimal text, so 0 becomes
			// "0".
			executeCommand(query, new String[]
					{
							inAppTransactionData.getOrderIdentifier(),
							inAppTransactionData.getProductIdentifier(),
							inAppTransactionData.getPurchaseTime(),
							Integer.toString(inAppTransactionData.getPurchaseState()),
							inAppTransactionData.getDeveloperPayload()
					});
		} catch (Exception ex) {
			Log.d("FLT", ex.toString());
		} finally {
			closeDatabase();
		}
	}

	public void updateLastSynchedTransaction() {

	}
}
