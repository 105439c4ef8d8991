/*
 * Turns request results into view callbacks and forwards list requests to the API. dealReceive
 * reads the Result parcelable from an intent and picks a branch by its action, treating only
 * returnCode 3 as success. Play lists are parsed from JSON into Song objects, while a song list's
 * returnData is passed on as a raw string. Local data checks and clearing use the DaoSession of
 * the Sahara instance.
 */
package net.eldazo.sahara.ui.mlist.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.ui.mlist.model.Song;
import net.eldazo.sahara.ui.mlist.view.IMusicListView;

public class MusicListPresenterImpl extends PresenterImp<
API, IMusicListView> implements IMusicListPresenter {

	private DaoSession session = Sahara.getInstance().session;


	@Override
	public void dealReceive(Intent intent) {
		Result result = (Result) intent.getParcelableExtra("Result");
		if (GET_PLAY_LISTS.equals(intent.getAction())) {
			if(result.returnCode == 3){
				List<Song> songs = JSON.parseArray(result.returnData, Song.class);
				iView.onReqListSuccess(songs);
			} else {
				iView.onReqListError(result.returnMsg);
			}
		}else if(GET_SONG_LIST_BY_PLAY_ID.equals(intent.getAction())){
			if(result.returnCode == 3){
				iView.onReqMusicListSuccess(result.returnData);
			} else {
				iView.onReqMusicListError(result.returnMsg);
			}
		}
	}

	public MusicListPresenterImpl(IMusicListView iView) {
		super(iView);
	}


	@Override
	public void requestSongs() {
		api.requestSongs();
	}

	@Override
	public void requestMusicList(String id) {
		api.requestMusicList(id);
	}

	@Override
	public void clearDatabase() {
		session.getGPSDao().deleteAll();
		session.getRunNumDao().deleteAll();
		session.getRunDao().deleteAll();
		session.getMusicDao().deleteAll();
	}

	@Override
	public boolean hasData() {
		// Because && binds tighter than ||, this is true when music rows exist, or when run and
		// run-number rows both exist, or when GPS rows exist.
		return session.getMusicDao().count() != 0
				|| session.getRunDao().count() != 0
				&& session.getRunNumDao().count() != 0
				|| session.getGPSDao().count() != 0;
	}

}
