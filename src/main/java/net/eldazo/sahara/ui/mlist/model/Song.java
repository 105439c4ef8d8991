package net.eldazo.sahara.ui.mlist.model;

//交流界面电台集合的类
public class Song {
	//歌单Id
	public String Id;
	//封面
	public String Cover;
	//配速
	public String Speed;
	//描述
	public String Intro;
	//歌曲数
	public String SongCount;
	//正在听人数
	public String PlayCount;
}
