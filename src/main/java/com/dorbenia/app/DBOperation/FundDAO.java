/*
 * Reads and writes the app's local SQLite file dorbenia.sqlite: a funds table filled from JSON and
 * searched by code, short name or name, plus two recent-lookup tables, history for fund codes and
 * managerhistory for managers. Methods open the database through the Context themselves rather
 * than sharing a handle. The history tables keep one row per key, moved to the newest _id on each
 * add, and are read newest first, capped at 50. In this class the managerhistory table is created
 * only by createManagerHistory, which therefore has to run before the other manager methods.
 */
package com.dorbenia.app.DBOperation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorbenia.app.bean.Fund;
import com.dorbenia.app.bean.Manager;

import java.util.ArrayList;

import org.json.JSONArray;

public class FundDAO {
	Context context;

	public FundDAO(Context context) {
		this.context = context;
	}

	public ArrayList<Fund> getFunds(int limit) {
		ArrayList<Fund> data = new ArrayList<Fund>();
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		String sql = "select * from funds limit ?";
		// The limit is bound as a string argument; rows come in the table's default order, with
		// fund_code mapped to fjysdm and fund_name to FNAME.
		Cursor cursor = db.rawQuery(sql, new String[] { limit + "" });
		Fund fund;
		try {
			while (cursor.moveToNext()) {
				fund = new Fund();
				fund.fjysdm = cursor.getString(cursor
						.getColumnIndex("fund_code"));
				fund.FNAME = cursor.getString(cursor
						.getColumnIndex("fund_name"));
				data.add(fund);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}

	public String getMaxID() {
		String data = null;
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		// Takes the row with the highest ID; the loop runs at most once, and null is returned when
		// funds is empty.
		String sql = "select * from funds ORDER BY ID DESC limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				data = cursor.getString(cursor.getColumnIndex("ID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}

	public ArrayList<Fund> getFundsByCondition(String condition) {
		ArrayList<Fund> data = new ArrayList<Fund>();
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		String sql = "";
		// condition must be non-empty, since charAt(0) on an empty string throws before any query
		// runs. Its first char picks the column: a digit searches fund_code and fund_code1, an
		// ASCII letter searches fund_short, anything else searches fund_name.
		char c = condition.charAt(0);

		boolean isnum = false;
		if (c >= '0' && c <= '9') {
			sql = "select fund_code, fund_name from funds where fund_code like ? or fund_code1 like ?order by fund_code";
			isnum = true;
		} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
			sql = "select fund_code, fund_name from funds where fund_short like ? order by fund_code";
		else
			sql = "select fund_code, fund_name from funds where fund_name like ? order by fund_code";
		Cursor cursor;
		// The digit query has two placeholders, so the same substring pattern is bound twice; for
		// condition "00" both get "%00%".
		if (isnum)
			cursor = db.rawQuery(sql, new String[] { "%" + condition + "%",
					"%" + condition + "%" });
		else
			cursor = db.rawQuery(sql, new String[] { "%" + condition + "%" });
		Fund fund;
		try {
			while (cursor.moveToNext()) {
				fund = new Fund();
				fund.fjysdm = cursor.getString(cursor
						.getColumnIndex("fund_code"));
				fund.FNAME = cursor.getString(cursor
						.getColumnIndex("fund_name"));
				data.add(fund);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}
	
	/**
	 * Same column choice as the one-argument search, but returns at most 15 rows starting at row
	 * offset num, so num counts rows rather than pages: num 30 yields matches 31 to 45 in
	 * fund_code order.
	 */
	public ArrayList<Fund> getFundsByCondition(String condition,int num) {
		ArrayList<Fund> data = new ArrayList<Fund>();
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		String sql = "";
		char c = condition.charAt(0);

		boolean isnum = false;
		if (c >= '0' && c <= '9') {
			sql = "select fund_code, fund_name from funds where fund_code like ? or fund_code1 like ?order by fund_code limit 15 offset ?";
			isnum = true;
		} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
			sql = "select fund_code, fund_name from funds where fund_short like ? order by fund_code limit 15 offset ?";
		else
			sql = "select fund_code, fund_name from funds where fund_name like ? order by fund_code limit 15 offset ?";
		Cursor cursor;
		// The offset is always bound last, after one or two patterns.
		if (isnum)
			cursor = db.rawQuery(sql, new String[] { "%" + condition + "%",
					"%" + condition + "%",num + "" });
		else
			cursor = db.rawQuery(sql, new String[] { "%" + condition + "%",num + "" });
		Fund fund;
		try {
			while (cursor.moveToNext()) {
				fund = new Fund();
				fund.fjysdm = cursor.getString(cursor
						.getColumnIndex("fund_code"));
				fund.FNAME = cursor.getString(cursor
						.getColumnIndex("fund_name"));
				data.add(fund);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}

	public boolean addData(JSONArray datas) {
		boolean isSuccess = false;
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		// The inserts and the duplicate cleanup share one transaction; a missing JSON key or other
		// exception skips setTransactionSuccessful, so endTransaction rolls everything back and
		// false is returned.
		db.beginTransaction();
		try {
			ContentValues cValue;
			for (int i = 0; i < datas.length(); i++) {
				cValue = new ContentValues();
				cValue.put("fund_code", datas.getJSONObject(i).getString("f_jysdm"));
				cValue.put("fund_name", datas.getJSONObject(i).getString("f_name"));
				cValue.put("fund_short", datas.getJSONObject(i).getString("f_pyjc"));
				cValue.put("ID",datas.getJSONObject(i).getInt("ID"));
				cValue.put("fund_code1", datas.getJSONObject(i).getString("f_jysdm1"));
				db.insert("funds", null, cValue);
			}
			// For each fund_code found more than once, the row with the smallest _id is deleted,
			// so the older copy goes and the newly inserted one stays; with three copies only one
			// is removed per call.
			db.execSQL("delete  from funds where _id in (select min(_id) from funds group by fund_code having count(1) > 1 )");
			isSuccess = true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}

	public void addHistory(String fund_code) {
		// "".contains(x) is true only for an empty x, so null and empty codes are ignored.
		if (fund_code == null || "".contains(fund_code))
			return;
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);

		Cursor cursor = db.rawQuery(
				"select * from history where fund_code=?",
				new String[] { fund_code });
		try {
			// Deleting the old row and inserting again gives the code a new, higher _id, which
			// getHistory's descending order puts first.
			if (cursor.moveToNext()) {
				db.execSQL(
						"delete  from history where fund_code=?",
						new String[] { fund_code });
			}
			ContentValues cValue = new ContentValues();
			cValue.put("fund_code", fund_code);
			db.insert("history", null, cValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}
	
	public void createManagerHistory() {
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		// _id autoincrements, which the newest-first order in getManagerHistory relies on.
		String sql = "create table if not exists managerhistory"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "F_ID VARCHAR,"
				+ "F_Name VARCHAR," + "f_pysx VARCHAR" + ")";
		db.execSQL(sql);
		db.close();
	}

	public void addManagerHistory(Manager manager) {
		if (manager==null)
			return;
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);

		Cursor cursor = db.rawQuery(
				"select * from managerhistory where F_ID=?",
				new String[] { manager.F_ID });
		try {
			// Same move-to-front as addHistory, keyed on F_ID, storing the name and f_pysx with
			// it.
			if (cursor.moveToNext()) {
				db.execSQL(
						"delete  from managerhistory where F_ID=?",
						new String[] { manager.F_ID });
			}
			ContentValues cValue = new ContentValues();
			cValue.put("F_ID", manager.F_ID);
			cValue.put("F_Name", manager.F_Name);
			cValue.put("f_pysx", manager.f_pysx);
			db.insert("managerhistory", null, cValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	public void clearHistory(int type) {
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		String sql;
		// Type 1 empties history, type 2 empties managerhistory; any other value returns without
		// running a statement.
		if (type == 1)
			sql = "delete from history";
		else if (type == 2)
			sql = "delete from managerhistory";
		else
			return;
		db.execSQL(sql);
		if (db != null)
			db.close();
	}
	public ArrayList<Manager> getManagerHistory() {
		ArrayList<Manager> data = new ArrayList<Manager>();
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		String sql = "select * from managerhistory order by _id desc limit 50 ";
		Cursor cursor = db.rawQuery(sql, null);
		Manager manager;
		try {
			while (cursor.moveToNext()) {
				manager = new Manager();
				manager.F_ID = cursor.getString(cursor
						.getColumnIndex("F_ID"));
				manager.F_Name = cursor.getString(cursor
						.getColumnIndex("F_Name"));
				manager.f_pysx = cursor.getString(cursor
						.getColumnIndex("f_pysx"));
				data.add(manager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}

	public ArrayList<Fund> getHistory() {
		ArrayList<Fund> data = new ArrayList<Fund>();
		SQLiteDatabase db = context.openOrCreateDatabase("dorbenia.sqlite",
				Context.MODE_PRIVATE, null);
		// The left join keeps history codes missing from funds; their fund_name comes back null.
		String sql = "select a.fund_code, b.fund_name from history a left join funds b on a.fund_code=b.fund_code order by a._id desc limit 50 ";
		Cursor cursor = db.rawQuery(sql, null);
		Fund fund;
		try {
			while (cursor.moveToNext()) {
				fund = new Fund();
				fund.fjysdm = cursor.getString(cursor
						.getColumnIndex("fund_code"));
				fund.FNAME = cursor.getString(cursor
						.getColumnIndex("fund_name"));
				data.add(fund);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}
}
