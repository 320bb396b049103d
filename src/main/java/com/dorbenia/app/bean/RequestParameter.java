/*
 * Mutable request settings prefilled with defaults: page 1 of 10 rows, descending order, user ID
 * 4, empty text filters and zero-valued type flags.
 */
package com.dorbenia.app.bean;

public class RequestParameter {
    public int pageNum = 1;
    public int pageSize = 10;

    //业务名称
    public String function;

    public String f_type = "";

    //托管机构
    public String f_bank = "";

    public String f_com = "";

    //交易代码
    public String f_jysdm = "";

    //用户ID
    public int User_Id = 4;

    public String otype = "0";

    //排序方式
    public String orderSx = "desc";


    public String orderJz="0";

    public int bType = 0;

}
