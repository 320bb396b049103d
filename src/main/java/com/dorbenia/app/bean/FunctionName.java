/*
 * String constants whose values match their own names, one per function.
 */
package com.dorbenia.app.bean;

public class FunctionName {

    // 获取新发基金数据
    public static final String GetNewFund="GetNewFund";

    public static final String NewNav="NewNav";
}
