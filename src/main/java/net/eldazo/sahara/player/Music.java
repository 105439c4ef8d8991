/*
 * Serializable track record of string fields. toUri parses playPath and returns null when playPath
 * is null, which callers treat as no track.
 */
package net.eldazo.sahara.player;

import android.net.Uri;

import java.io.Serializable;

public class Music implements IMusic, Serializable {

    public String contentId;

    public String like;

    public String paceValue;

    public String songName;

    public String singerName;

    public String songPic;

    public String playPath;

    public Uri toUri() {
        return playPath!=null?Uri.parse(playPath):null;
    }
}
