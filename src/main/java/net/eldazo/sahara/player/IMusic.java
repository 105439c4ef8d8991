/*
 * Gives the Uri a player loads for a track.
 */
package net.eldazo.sahara.player;

import android.net.Uri;

public interface IMusic {

    Uri toUri();

}
