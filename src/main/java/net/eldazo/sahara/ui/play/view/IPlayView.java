package net.eldazo.sahara.ui.play.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

/**
 * Hooks the play presenter calls after pausing or resuming to swap the button image.
 */
public interface IPlayView extends IView<API> {
    void onPauseChangeButtonImg();

    void onStartChangeButtonImg();
}
