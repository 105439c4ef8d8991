/*
 * Callbacks a presenter can make on an activity screen: open a song's detail, show a message,
 * reveal content, and report that loading finished.
 */
package net.eldazo.sahara.ui.activity.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IActivityView extends IView<API> {

    public void toDetail(String songId, String songName, boolean like, String pic);

    public void showToast(String msg);

    public void showContent();

    public void onDataLoadDone();
}
