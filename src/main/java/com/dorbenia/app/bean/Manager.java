/*
 * Public-field holder for a company's name, its ID and f_pysx.
 */
package com.dorbenia.app.bean;

public class Manager {

    //公司名称
    public String F_Name;

    //公司ID
    public String F_ID;

    public String f_pysx;
}
