/*
 * Plain data holder with public mutable fields, nine strings and one int, no behaviour.
 */
package com.dorbenia.app.bean;

public class Account {
    public String ACCOUNT_ID;
    public String CUST_NAME;
    public String sz;
    public String ztr;
    public String zsyl;
    public String zyk;
    public String AutoId;
    public String SyUp;
    public String SyDown;
    public int pm;
}
