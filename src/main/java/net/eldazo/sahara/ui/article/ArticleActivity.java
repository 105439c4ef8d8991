/*
 * Shows one article: the title bar takes the Article from the intent extra "Article", back is
 * wired and the more button hidden, then an ArticleFragment fills R.id.content and reads the same
 * extra to load the page.
 */
package net.eldazo.sahara.ui.article;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Article;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class ArticleActivity extends BaseActivity {

	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	
	private Article mArticle;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_article;
	}

	@Override
	protected void trySetupData() {
		mArticle = (Article) getIntent().getSerializableExtra("Article");
		// Without the extra, a fixed title is shown, so a missing Article is never dereferenced
		// here.
		mTitleText.setText(mArticle==null ? "咨询" : mArticle.getTitle());
		mTitleBack.setOnClickListener(this);
		mTitleMore.setVisibility(View.INVISIBLE);
		getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new ArticleFragment()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
