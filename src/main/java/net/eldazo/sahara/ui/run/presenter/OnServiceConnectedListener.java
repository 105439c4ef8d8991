/*
 * Called when the run service is bound, so setup that needs the service can run.
 */
package net.eldazo.sahara.ui.run.presenter;

public interface OnServiceConnectedListener {
    void onServiceConnected();
}
