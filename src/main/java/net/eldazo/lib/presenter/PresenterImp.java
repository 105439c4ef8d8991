package net.eldazo.lib.presenter;

import android.content.Intent;

import net.eldazo.lib.view.IView;

/**
 * Base presenter holding its view and the API instance that the view supplies; dealReceive ignores
 * broadcasts unless it is overridden.
 */
public class PresenterImp<A, V extends IView<A>> implements IPresenter {

	protected A api;
	protected V iView;

	public PresenterImp(V iView) {
		this.iView = iView;
		this.api = iView.requestAPI();
	}

	@Override
	public void dealReceive(Intent intent) {
	}
}
