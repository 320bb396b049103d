/*
 * Keeps a private SQLite database with one table of alert records. The constructor stores a
 * Context, open() opens or creates the database file, createTable() runs the CREATE TABLE
 * statement, and addData() inserts one row. open() must run before the other two, because both use
 * db, which stays null until open() assigns it.
 */
package com.dorbenia.app.DataSqlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Data_Getui {

	 // 要新建或打开的资料库文件名字(*.db)
    public static final String DB_NAME="DB_TipInfo.db";
    
    // 表格名
    public static final String DB_Table = "Tb_TipInfo";                              
    
    //栏位名  
    //0
    public static final String KEY_ID = "key_id";                       
    //1
    public static final String ALERT_TYPE = "alert_type";                        
    //2
    public static final String ACCEPT_TIME =  "accept_time";
    //3
    public static final String  USER_ID = "user_id";  
    //4
    public static final String ALERT_CON = "alert_con";  
    //5
    public static final String READ_TIME = "read_time";                  

	public SQLiteDatabase db;//物件区域
    
	private Context context = null;//Context的资料区域
		 
	//产生表格指令 
    private static final String DB_Create = "create table " + 
    DB_Table + " (" +
                KEY_ID+" integer primary key autoincrement, "+ 
                ALERT_TYPE + " varchar(50) not null," +
                ACCEPT_TIME + " datetime," + 
                USER_ID + " int not null," +
                ALERT_CON + " varchar(1000) not null," +
                READ_TIME + " datetime not null);";   
	 
	public Data_Getui(Context context) 
	{
	       this.context = context;
	}
	public void open() 
	{
	       // MODE_PRIVATE limits the database file to this app.
	       db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}
	public void createTable() 
	{
	       // Any exception is swallowed, including the one thrown when the table already exists,
	       // so calling this on every start does nothing after the first time.
	       try {
	    	   	//执行建立表格栏位
	              db.execSQL(DB_Create);
	              System.out.print(DB_Create);
	       } catch (Exception e) {}
	}
	public void addData(String alert_type,String accept_time,int user_id,String alert_con,String read_time) 
	{
		//ContentValues 储存要插入的资料
		ContentValues cv = new ContentValues();
		        cv.put(ALERT_TYPE, alert_type);
		        cv.put(ACCEPT_TIME, accept_time);
		        cv.put(USER_ID, user_id);
		        cv.put(ALERT_CON, alert_con);
		        cv.put(READ_TIME, read_time);
		        // key_id is left out so SQLite assigns it. insert() returns -1 instead of throwing
		        // when a not-null column such as read_time is given null.
		        db.insert(DB_Table, null, cv);  //存入资料
		        
	}
}
