/*
 * Hosts an ArticleListFragment under a title bar with a fixed title, a back button that calls
 * onBackPressed and a hidden more button; the fragment reads the list type from this activity's
 * intent.
 */
package net.eldazo.sahara.ui.article;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class ArticleListActivity extends BaseActivity {

	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_article_list;
	}

	@Override
	protected void trySetupData() {
		mTitleText.setText("咨询");
		mTitleBack.setOnClickListener(this);
		// INVISIBLE, unlike GONE, keeps the button's space in the layout.
		mTitleMore.setVisibility(View.INVISIBLE);
		getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new ArticleListFragment()).commit();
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
