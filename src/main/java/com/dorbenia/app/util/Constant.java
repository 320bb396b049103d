/*
 * Mutable static fields shared across the app: context_all is null until some screen assigns it,
 * and updata starts as "Y".
 */
package com.dorbenia.app.util;

import android.content.Context;

/**
 * 全局常量：当前页面的 Context，和是否提示更新（"Y" 提示）。
 */
public class Constant {
	public static Context context_all;
	public static String updata = "Y";
}
