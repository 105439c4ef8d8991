/*
 * Callbacks the list adapter fires with a row position for ringtone or delete taps.
 */
package net.eldazo.sahara.ui.mycollect.adapter;

public interface IMyCollectSet {
    void itemSetRingtone(int position);

    void itemDeleteMusic(int position);
}
