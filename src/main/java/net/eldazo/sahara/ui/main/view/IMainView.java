/*
 * Marker view for the main activity; it adds no methods.
 */
package net.eldazo.sahara.ui.main.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IMainView extends IView<API> {

}
