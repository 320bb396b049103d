package com.dorbenia.app.bean;

public class HotInformation {
    public String Title;//标题
    public String PostDate;//时间
    public String Image;//图片
    public String Tourl;//访问路径
    /**
     * A plain int resource id, left at 0 when unset.
     */
    public int imagres;//本地图片
    public String Summary;//摘要
    public String ID;


}
