/*
 * Callbacks the music presenter uses to report each request's success or failure, mostly passing
 * on the server message.
 */
package net.eldazo.sahara.ui.save.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IMusicView extends IView<API> {
    void changeMusicCollectState(int position,boolean isCollect);

    void addCollectSuccess(String msg);

    void addCollectError(String msg);

    void getRingInfoSuccess(String data);

    void getRingInfoError(String msg);

    void notHasPhoneNo();

    void notOpenRing(String msg);

    void buySuccess(String msg);

    void buyError(String msg);

    /**
     * Signalled when the verification-code request, chained after a successful subscription check,
     * succeeds.
     */
    void getCodeSuccess();

    void getCodeError(String msg);

    void unCollectSuccess();

    void unCollectError(String msg);
}
