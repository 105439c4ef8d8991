package net.eldazo.lib.view;

public interface IView<A> {

	/** 界面所用的接口实例(由 BaseActivity / BaseFragment 提供) */
	A requestAPI();
}
