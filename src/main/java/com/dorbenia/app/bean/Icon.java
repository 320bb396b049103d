/*
 * Mutable holder with public fields; message starts at 0.
 */
package com.dorbenia.app.bean;

public class Icon {
    public int image;
    public String name;
    public String time;
    public String messagecontent;
    public int message = 0;

}
