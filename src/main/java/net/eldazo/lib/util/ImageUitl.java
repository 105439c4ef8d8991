/*
 * Hands a URL to a Fresco SimpleDraweeView, which loads and shows it.
 */
package net.eldazo.lib.util;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageUitl {

	/** 用 Fresco 加载网络图片 */
	public static void load(String url, SimpleDraweeView view) {
		view.setImageURI(url);
	}
}
