/*
 * Handles push broadcasts. For action 10001 with a payload, it parses the payload as JSON and
 * opens a screen carrying its type, Title and url plus fixed extras. That screen is the login
 * screen when no id is stored in the my_pref preferences, and the notification screen otherwise.
 * Every other action is only logged.
 */
package com.dorbenia.app.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.NotifyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	 String SHAREDPREFERENCES_NAME = "my_pref";
    	 SharedPreferences sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {

            case 10001:   //接受个数据透传
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                // Logs the array reference, not its contents; the decoded text is logged below.
                Log.e("OK", payload+"");

                if (payload != null) {
                    String data = new String(payload);

                    Log.e("GetuiSdkDemo", "Got Payload:" + data);
				
					Intent screenIntent=null;
					if("".equals(sp.getString("id", ""))){
						screenIntent = new Intent(context, Login_UI.class);
					}else{
						screenIntent = new Intent(context, NotifyActivity.class);
					}
				            try {
				            	// A missing type, Title or url key throws JSONException, which is
				            	// caught below, so no screen opens.
				            	JSONObject result=new JSONObject(data);
								String f_type=result.getString("type");
								String title=result.getString("Title");
								screenIntent.putExtra("name", 55);
								screenIntent.putExtra("haveinterface", true);
								screenIntent.putExtra("f_type", f_type);
								screenIntent.putExtra("Title", title);
								screenIntent.putExtra("url", result.getString("url"));
					            // Needed because a receiver's context is not an activity, and
					            // Android requires a new task to start an activity from such a
					            // context.
					            screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        	context.startActivity(screenIntent);
				            } catch (JSONException e) {
				                e.printStackTrace();
				            }

                }
                break;

            default:
                break;
        }
    }
}
