/*
 * Plain data for one collected song, filled by parsing the collect-list JSON.
 */
package net.eldazo.sahara.ui.mycollect.model;

public class MyCollectEntity {

    public boolean like;
    public String songName;
    public String singerName;
    public String contentId;
    public String SongPic;
    public String paceValue;
    //播放路径
    public String playPath;
}
