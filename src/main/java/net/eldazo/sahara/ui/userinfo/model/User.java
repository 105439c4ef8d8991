package net.eldazo.sahara.ui.userinfo.model;

/**
 * Filled by fastjson from the getUserInfo reply; field names match the JSON keys.
 */
public class User {

    public String headPic;
    public String nickName;
    public String birthDay;
    public int sex;
    public int height;
    public int weight;
}
