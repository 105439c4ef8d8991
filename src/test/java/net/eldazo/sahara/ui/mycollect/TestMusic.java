package net.eldazo.sahara.ui.mycollect;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.ui.mine.TestUser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the music tests share: collected songs, a bound service, the cover a view loads. */
public class TestMusic {

	/** Lets bindService reach a new instance of the service, as the device would; streams play 3 s. */
	public static <T extends Service> T bound(Class<T> service) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ServiceController<T> c = Robolectric.buildService(service).create();
		// ended after the test, or its timer and player go on into the next tests
		AppRule.atEnd(c::destroy);
		T s = c.get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), s.onBind(null));
		return s;
	}

	/** Collects the songs through the app's API. */
	public static void collect(String... contentIds) throws Exception {
		for (String id : contentIds) {
			assertEquals(3, TestUser.call("ADD_COLLECT", () -> Sahara.getInstance().api.addSongLike(id)).returnCode);
		}
	}

	/** The address the view's image was asked from. */
	public static String cover(SimpleDraweeView view) {
		ImageRequest request = ReflectionHelpers.getField(ReflectionHelpers.getField(view.getController(), "mDataSourceSupplier"), "val$imageRequest");
		return request.getSourceUri().toString();
	}
}
