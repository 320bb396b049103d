/*
 * Public-field row for one new fund; NewFundAdapter shows its strings and maps f_tjxj 1 to 5 to an
 * icon.
 */
package com.dorbenia.app.bean;

public class Newfund {

    public String f_name; // 基金名称
    //基金交易代码
    public String f_jysdm;

    //托管机构
    public String f_bank;

    //基金管理人
    public String f_mana;

    //成立日期
    public String f_startdate;

    public String f_enddate;

    //类型
    public String f_type;

    public String ROWSTAT;


    public Integer f_tjxj;
}
