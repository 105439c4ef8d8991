/*
 * Holds the user-info fields that MinePresenterImpl parses from response JSON and passes to the
 * view.
 */
package net.eldazo.sahara.ui.mine.model;

public class FirstUserInfo {

    public int sex;
    public int level;
    public String nickName;
    public float globalDistance;
    public long firstTime;
    public float firstDistance;
    public int id;
    public float firstSpeed;
    public String headPic;
}
