package net.eldazo.sahara.ui.article;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.entity.Article;
import net.eldazo.sahara.tool.util.DateUtil;

import static net.eldazo.sahara.ui.walk.WalkActivityTest.YESTERDAY;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.loggedIn;
import static net.eldazo.sahara.ui.walk.WalkActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

	@Rule
	public AppRule app = new AppRule();

	// The screens show a spinning progress bar until their content arrives, which a visible window animates
	// without end here: they are made visible only once the content is in, or not at all (the web pages).
	private static String url(android.app.Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void articlesByTypeAndTheDailyBlog() throws Exception {
		loggedIn();
		ActivityController<ArticleListActivity> c = Robolectric.buildActivity(ArticleListActivity.class,
				new Intent().putExtra("type", 5)).create().start().resume();
		ArticleListActivity a = c.get();
		RecyclerView list = a.findViewById(R.id.recycler);
		AppRule.await(() -> list.getAdapter() != null);
		c.visible();
		AppRule.await(() -> list.getChildCount() == 2);
		assertEquals("一公里消耗多少热量", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		list.getChildAt(1).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		Article article = (Article) open.getSerializableExtra("Article");
		assertEquals("控制热量的三餐搭配", article.getTitle());
		ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class, open).create().start().resume().get();
		assertEquals("控制热量的三餐搭配", text(page, R.id.title_text));
		assertEquals(article.getUrl(), url(page));

		// the daily blog, as the health page opens it, with the previous and the next day
		final Article[] blog = new Article[1];
		Sahara.getInstance().api.getBlogArticleByTime(DateUtil.currentDate("yyyy/MM/dd"), new API.ResponseListener() {
			public void onResponse(int code, String msg, String data) {
				blog[0] = JSON.parseObject(data, Article.class);
			}

			public void onErrorResponse(String error) {
			}
		});
		AppRule.await(() -> blog[0] != null);
		ArticlePageActivity p = Robolectric.buildActivity(ArticlePageActivity.class, new Intent().putExtra("Article", blog[0])).create().start().resume().get();
		assertEquals("今天", text(p, R.id.tv_date));
		assertEquals(blog[0].getUrl(), url(p));
		p.findViewById(R.id.iv_left).performClick();
		assertEquals(DateUtil.dateFormat(YESTERDAY, "yy年MM月dd日"), text(p, R.id.tv_date));
		AppRule.await(() -> !blog[0].getUrl().equals(url(p)));
		assertTrue(url(p).contains("b/article?id="));
		// each day's reply comes on its own thread: wait for today's before asking for tomorrow's, or it may come last
		p.findViewById(R.id.iv_right).performClick();
		AppRule.await(() -> blog[0].getUrl().equals(url(p)));
		p.findViewById(R.id.iv_right).performClick();
		AppRule.await(() -> "about:blank".equals(url(p)));
	}
}
