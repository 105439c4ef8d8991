/*
 * Contract for the music list presenter: the two action constants name the request results it
 * handles, next to the list requests, the local data check and database clearing.
 */
package net.eldazo.sahara.ui.mlist.presenter;

import net.eldazo.lib.presenter.IPresenter;

/**
 * @文件描述：音乐列表表示器
 */
public interface IMusicListPresenter extends IPresenter {

	static final String GET_PLAY_LISTS = "GetPlayLists";
	static final String GET_SONG_LIST_BY_PLAY_ID = "GetSongListByPlayId";
	
	/**
	 * 判断是否有跑步数据，从数据库查询
	 * @return
	 */
	public boolean hasData();
	
	/**
	 * 请求交流界面歌单
	 */
	public void requestSongs();
	
	/**
	 * 根据数据库里的歌单ID，获取歌单
	 */
	public void requestMusicList(String id);
	
	/************获取本地数据库*******************/
	/**
	 * 清空数据库
	 */
	public void clearDatabase();
	
	
}
