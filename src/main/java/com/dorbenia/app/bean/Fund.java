package com.dorbenia.app.bean;

/**
 * jzzzl and f_0003 are boxed Doubles, so they stay null when unset.
 */
public class Fund {
    public String FNAME;//基金名称
    public String fjysdm;//交易代码
    public String F_Type;//基金分类
    public String F_DATE;//日期
    public String jzzz;//净值增长额
    public Double jzzzl;//净值增长率
    public String jzzs;//基金净值 单位净值/净值总数
    public String ljjz;//基金累计净值
    public String gz;//关注
    public String tj;//推荐
    public String dwzj;//单位净值
    public String ROWSTAT;
    public Double f_0003;
    public String f_0038;
    public String f_0002;
    public String f_0029;
    public String counts;
    public int id;
}
