/*
 * Callbacks the main-fragment presenter drives: distance setters, the GPS-settings request, and
 * success or error for the main-data reply.
 */
package net.eldazo.sahara.ui.main.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IMainFragmentView extends IView<API> {

	void startRun();

	void setLastRunDistance(float lastRunDis);

	void setLastWeekRunDistance(float lastWeekrunDis);

	void setTotalRunDistance(float totalDis);

	void gotoSetGPS();

	void onMainInfoError(String returnMsg);

	void onMainInfoSuccess(float lastDistance, float weekDistance,
                           float totalDistance);
}
