/*
 * Callbacks the music list screen gets for play-list and song-list requests, one success and one
 * error method for each.
 */
package net.eldazo.sahara.ui.mlist.view;

import java.util.List;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.mlist.model.Song;

public interface IMusicListView extends IView<API>{

	void onReqListError(String returnMsg);
	void onReqListSuccess(List<Song> songs);
	void onReqMusicListError(String returnMsg);
	void onReqMusicListSuccess(String returnData);

}
