/*
 * Builds and shows a two-button update dialog on the given context. The message reads the static
 * newVerName of the login class, which has to be set before this is called. Confirming dismisses
 * the dialog and opens DOWNLOAD_URL through ACTION_VIEW; cancelling only dismisses it.
 */
package com.dorbenia.app.updata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorbenia.app.Dorbenia_App_Login;

/**
 * 版本更新提示：服务器上有新版本时提示用户，可打开下载页。
 */
public class updatanew {

	private static final String DOWNLOAD_URL = "http://app.fundapp.example/index.aspx";
	private Context context;

	public updatanew(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo() {
		// A dialog needs an Activity context to show its window.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage("发现新版本 " + Dorbenia_App_Login.newVerName + "，是否现在更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
