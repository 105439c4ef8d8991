/*
 * Plays musicList in order by index currentPlayId with gapless handover between two MediaPlayers.
 * start either prepares the current player asynchronously or swaps in a next player that is
 * already prepared. playAndSetNext starts playback and sets up the following track on a worker
 * thread, which posts back to the main looper to chain it with setNextMediaPlayer. currentState
 * and mPreparing decide whether pause, replay and position queries touch the player and whether
 * onPrepared starts it. onCompletion advances only in START, so stop() ends the run after the
 * current track.
 */
package net.eldazo.sahara.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import net.eldazo.lib.util.LogUtil;

public class MusicPlayer implements IPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private Context context;

    private List<Music> musicList;

    private OnMusicPlayingListener onMusicPlayingListener;

    /**
     * -1 means nothing chosen yet; next() adds one, so the first call plays index 0.
     */
    private int currentPlayId = -1;

    private MediaPlayer mCurrentMediaPlayer = new MediaPlayer();

    /**
     * Prepared on a worker thread for the track after currentPlayId; becomes current when start
     * takes the swap path.
     */
    private MediaPlayer mNextMediaPlayer;

    /**
     * True only after the next player is prepared and chained to the current one on the main
     * thread.
     */
    private boolean mIsInitialized = false;

    /**
     * True from prepareAsync until onPrepared; the player can be neither paused nor started then.
     */
    private boolean mPreparing = false;

    /**
     * NONE while choosing a track, PREPARE during async preparation, START playing, PAUSE paused,
     * STOP asked to end after the current track.
     */
    public static enum STATE{
        NONE,PREPARE,START,PAUSE,STOP;
    }

    private STATE currentState = STATE.NONE;


    public MusicPlayer(Context context) {
        this.context = context;
        mCurrentMediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Only a server death is handled: the next player is marked not ready, so start prepares
     * afresh instead of swapping. Returning false for other errors lets MediaPlayer go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                mIsInitialized = false;
                return true;
            default:
                break;
        }
        return false;
    }

    private void start(Uri uri) {
        LogUtil.i("Music ", "--start");
        // A next player that is not yet prepared and chained is discarded, so the swap path only
        // ever runs with a ready player.
        if (!mIsInitialized && mNextMediaPlayer != null) {
            mNextMediaPlayer.release();
            mNextMediaPlayer = null;
        }

        if (mNextMediaPlayer == null) {
            // cancel() has released the player: a start after it plays on a new one.
            if (mCurrentMediaPlayer == null) {
                mCurrentMediaPlayer = new MediaPlayer();
                mCurrentMediaPlayer.setOnCompletionListener(this);
            }
            // reset returns the player to idle so setDataSource is legal whatever state it was
            // left in.
            mCurrentMediaPlayer.reset();
            try {
                mCurrentMediaPlayer.setDataSource(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
                // On a bad source the state falls back to NONE and the listener is not told of a
                // start.
                currentState = STATE.NONE;
                return;
            }
            mCurrentMediaPlayer.prepareAsync();
            mPreparing = true;
            mCurrentMediaPlayer.setOnPreparedListener(this);
            currentState = STATE.PREPARE;
        } else {
            // Swap path: the old player is stopped and released, and the prepared next player
            // becomes current; playAndSetNext starts it and prepares the one after.
            mCurrentMediaPlayer.stop();
            mCurrentMediaPlayer.release();
            mCurrentMediaPlayer = null;
            mCurrentMediaPlayer = mNextMediaPlayer;
            playAndSetNext();
        }


        // The listener gets musicList.get(currentPlayId), so currentPlayId must already point at
        // the track being started.
        if (onMusicPlayingListener != null)
            onMusicPlayingListener.onMusicStart(musicList.get(currentPlayId));
    }

    @Override
    public void pause() {
        if (mCurrentMediaPlayer != null && (currentState == STATE.START || currentState == STATE.PREPARE)) {
            // A preparing player is left alone: the PAUSE state keeps onPrepared from starting it.
            if (currentState == STATE.START)
                mCurrentMediaPlayer.pause();
            currentState = STATE.PAUSE;
            // The state is already PAUSE here, so the reported position comes from the player, or
            // is 0 while it is still preparing.
            if (onMusicPlayingListener != null)
                onMusicPlayingListener.onMusicPause(musicList.get(currentPlayId), getCurrentPosition());
        }
    }

    @Override
    public void replay() {
        if (mCurrentMediaPlayer != null && currentState == STATE.PAUSE) {
            // Paused while preparing: back to PREPARE, so onPrepared starts it.
            currentState = mPreparing ? STATE.PREPARE : STATE.START;
            if (!mPreparing)
                mCurrentMediaPlayer.start();
            if (onMusicPlayingListener != null)
                onMusicPlayingListener.onMusicReplay(musicList.get(currentPlayId), getCurrentPosition());
        }
    }

    @Override
    public void stop() {
        // Only the state changes: sound goes on, but pause and replay ignore it, onCompletion
        // stops advancing, and the position getters return 0.
        currentState = STATE.STOP;
    }

    @Override
    public void next() {
        LogUtil.i("Music ", "--next");

        // With no list nothing changes, including the state.
        if (musicList == null || musicList.size() == 0) return;
        currentState = STATE.NONE;
        currentPlayId++;
        // Wraps to the start: with three tracks, id 2 becomes 3 and then 0.
        if (currentPlayId >= musicList.size())
            currentPlayId = 0;

        start(musicList.get(currentPlayId).toUri());
    }

    @Override
    public void cancel() {
        // stop() first sets STOP, so the position getters return 0 instead of reaching the nulled
        // player; a later start builds a new current player.
        if (mCurrentMediaPlayer != null) {
            stop();
            mCurrentMediaPlayer.release();
            mCurrentMediaPlayer = null;
        }

        if (mNextMediaPlayer != null) {
            mNextMediaPlayer.release();
            mNextMediaPlayer = null;
        }

    }

    @Override
    public int getCurrentPosition() {
        // Outside START and PAUSE, or while still preparing, the player may not be prepared, so 0 is
        // returned instead of querying it.
        return (currentState == STATE.START || currentState == STATE.PAUSE) && !mPreparing ? mCurrentMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getTotal() {
        // Same guard as getCurrentPosition; the duration is in milliseconds.
        return (currentState == STATE.START || currentState == STATE.PAUSE) && !mPreparing ? mCurrentMediaPlayer.getDuration() : 0;
    }

    @Override
    public void setMusicList(List<Music> datas) {
        // The list is held by reference, not copied, and currentPlayId is not reset.
        this.musicList = datas;
    }

    @Override
    public void setOnMusicPlayingListener(OnMusicPlayingListener musicPlayingListener) {
        this.onMusicPlayingListener = musicPlayingListener;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener hears of the finished track before anything changes. With a chained next
        // player MediaPlayer has already started it, and next() then swaps it in as current.
        if (onMusicPlayingListener != null)
            onMusicPlayingListener.onMusicStop(musicList.get(currentPlayId), getCurrentPosition());

        if (currentState == STATE.START) {
            currentState = STATE.NONE;
            next();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // mPreparing is cleared even if playback is not started; a player paused during
        // preparation stays paused until replay starts it.
        mPreparing = false;
        if (currentState == STATE.PREPARE)
            playAndSetNext();
    }

    /**
     * The current player must be prepared; starting it is followed at once by setting up the track
     * after it.
     */
    private void playAndSetNext(){
        mCurrentMediaPlayer.start();
        currentState = STATE.START;
        setNextDataSource(getNextUri());
    }

    /**
     * The index after currentPlayId with wraparound, so a one-track list gives that same track
     * again. Null when the list is null or empty, or playPath is null.
     */
    public Uri getNextUri(){
        Uri next = null;
        if (musicList != null && musicList.size() != 0) {
            int nextPlayId = currentPlayId + 1;
            if (nextPlayId >= musicList.size())
                nextPlayId = 0;
            next = musicList.get(nextPlayId).toUri();
        }
        return next;
    }

    @Override
    public boolean isPlaying() {
        return mCurrentMediaPlayer != null ? mCurrentMediaPlayer.isPlaying() : false;
    }

    /**
     * Stored as given; next() adds one before use and wraps values past the end to 0.
     */
    public void setCurrentPlayId(int currentPlayId) {
        this.currentPlayId = currentPlayId;
    }


    public void setNextDataSource(Uri uri) {
        try {
            // Unchains any earlier next player. IllegalStateException means the current player
            // cannot chain now, so nothing new is prepared.
            mCurrentMediaPlayer.setNextMediaPlayer(null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        if (mNextMediaPlayer != null) {
            // Only the reference is dropped; if that player is still preparing, the posted check
            // in setDataSourceImpl releases it.
            mNextMediaPlayer = null;
        }

        if (uri == null) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mNextMediaPlayer = player;
        // The new player is published at once but marked not ready, so start discards it if asked
        // to play before it is chained.
        mIsInitialized = false;
        // prepare() blocks, so it runs on a separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setDataSourceImpl(player, uri);
            }
        }).start();
    }


    /**
     * Runs on the worker thread; the field checks and chaining are posted to the main looper.
     */
    private void setDataSourceImpl(final MediaPlayer player, Uri uri) {
        try {
            player.reset();
            player.setOnPreparedListener(null);
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    player.release();
                    // Fields are cleared only if this is still the wanted next player; a newer one
                    // is left alone.
                    if (mNextMediaPlayer == player) {
                        mNextMediaPlayer = null;
                        mIsInitialized = false;
                    }
                }
            });
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A player replaced while it was preparing is released instead of chained.
                if (mNextMediaPlayer != player) {
                    player.release();
                    return;
                }
                // Once this player becomes current, its completion advances playback and a server
                // death resets mIsInitialized.
                player.setOnCompletionListener(MusicPlayer.this);
                player.setOnErrorListener(MusicPlayer.this);

                // Chaining makes MediaPlayer start this player as soon as the current one
                // finishes.
                mCurrentMediaPlayer.setNextMediaPlayer(player);


                mIsInitialized = true;
            }
        });
    }
}
