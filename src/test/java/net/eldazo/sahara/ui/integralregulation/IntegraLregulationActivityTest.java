/*
 * Opens the rules page screen and checks its title, the address its web view loads with JavaScript
 * on, the progress bar driven by the web chrome client, and the back button.
 */
package net.eldazo.sahara.ui.integralregulation;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eldazo.sahara.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegraLregulationActivityTest {

	@Test
	public void loadsTheRulesPageWithAProgressBar() {
		IntegraLregulationActivity rules = Robolectric.buildActivity(IntegraLregulationActivity.class).setup().get();
		assertEquals("积分规则", ((TextView) rules.findViewById(R.id.tv_title_text)).getText().toString());
		WebView web = rules.findViewById(R.id.webView);
		assertEquals("http://app.example/Home/Integral", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		ProgressBar bar = rules.findViewById(R.id.myProgressBar);
		// Progress of 100 hides the bar. Sending 40 afterwards shows that a lower value makes it
		// visible again and sets its level.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		rules.findViewById(R.id.iv_title_back).performClick();
		// The title's back arrow finishes the screen.
		assertTrue(rules.isFinishing());
	}
}
