/*
 * Browses one blog article per day: an ArticleFragment shows the page, and the left and right
 * arrows move mCalendar back or forward one day, hide the content, relabel the date and ask the
 * API for that day's article. A reply with code 3 goes to the fragment's loadNewArticle; other
 * replies only end the loading state. Setup sends no request, so the fragment starts with whatever
 * Article the intent carries.
 */
package net.eldazo.sahara.ui.article;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.Article;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.ui.BaseActivity;

public class ArticlePageActivity extends BaseActivity {

	@IOC(id = R.id.iv_left)
	private ImageView leftButton;
	@IOC(id = R.id.iv_right)
	private ImageView rightButton;
	@IOC(id = R.id.tv_date)
	private TextView mDateText;
	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	
	private Calendar mCalendar = Calendar.getInstance();
	private ArticleFragment mFragment;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_article_page;
	}

	@Override
	protected void trySetupData() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, mFragment = new ArticleFragment())
				.commit();
		mTitleMore.setVisibility(View.INVISIBLE);
		mTitleText.setText(R.string.blog_text);
		setOnClickListeners();
	}
	
	private void setOnClickListeners() {
		mTitleBack.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.iv_left:
			// Hiding the content first means the reply, or the WebView callbacks, must show it
			// again.
			mFragment.setContentShown(false);
			onLeftClick();
			changeData();
			break;
		case R.id.iv_right:
			mFragment.setContentShown(false);
			onRightClick();
			changeData();
			break;
		default:
			break;
		}
	}
	
	private void changeDateText() {
		Calendar c = mCalendar;
		// Both year and day of year must match today for the fixed label; otherwise the date shows
		// as two-digit year, month and day.
		if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR) && 
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
			mDateText.setText("今天");
		} else {
			mDateText
					.setText(dateFormat(c.getTimeInMillis(), "yy年MM月dd日"));
		}
	}
	
	private void changeData(){
		changeDateText();
		// The API takes the date as yyyy/MM/dd, separate from the displayed format.
		getArticleByDate(DateUtil.dateFormat(mCalendar.getTimeInMillis(), "yyyy/MM/dd"));
	}

	private void onLeftClick() {
		mCalendar.add(Calendar.DAY_OF_YEAR, -1);
	}
	
	private void onRightClick() {
		mCalendar.add(Calendar.DAY_OF_YEAR, 1);
	}
	
	private String dateFormat(long time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(time);
	}

	private void getArticleByDate(String date) {
		Sahara.getInstance().api.getBlogArticleByTime(date, new API.ResponseListener(){
			@Override
			public void onResponse(int returnCode, String returnMsg, String returnData) {
				if(returnCode == 3){
					Article mArticles = null;
					// A body of two characters or fewer, such as {}, leaves the article null, so
					// loadNewArticle shows a blank page.
					if(returnData.length() > 2){
						mArticles = JSON.parseObject(returnData, Article.class);
					}
					mFragment.loadNewArticle(mArticles);
				} else {
					mFragment.setContentShown(true);
				}
			}

			@Override
			public void onErrorResponse(String error) {
				mFragment.setContentShown(true);
			}
		});
	}
}
