/*
 * Screen shell for the song-list page. Once the layout is set, it titles the bar and swaps a new
 * MusicListFragment into R.id.content, which does all the list work. The back icon just calls
 * onBackPressed.
 */
package net.eldazo.sahara.ui.mlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;

/**
 * 歌单列表
 *
 */
public class MusicListActivity extends BaseActivity<API,Sahara> {


    @IOC(id = R.id.tv_title_text)
    private TextView title;
    /**
     * Marked click = true; onClick below handles its id.
     */
    @IOC(id = R.id.iv_title_back,click = true)
    private ImageView back;

    @Override
    protected BaseActivity entity() {
        return this;
    }


    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_mlist;
    }

    @Override
    protected void trySetupData() {
        title.setText(R.string.songs);

        MusicListFragment fragment=new MusicListFragment();

        // The fragment replaces whatever the container holds rather than being added, so only one
        // list fragment sits there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content,fragment).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_title_back:
                onBackPressed();
                break;
        }
    }
}
