/*
 * Invitation screen shared by two channels. The "type" extra set by InviteFriendActivity selects
 * the title and the explanatory text, and the back button returns to the menu.
 */
package net.eldazo.sahara.ui.friend;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

/**
 * 邀请微信QQ
 */
public class InviteFromWQActivity extends BaseActivity {
    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    @IOC(id = R.id.tv_text2)
    private TextView mText2;
    @IOC(id = R.id.button)
    private Button inviteNow;

    /**
     * Channel selector read from the "type" extra. The value 0, which is also the default when the
     * extra is missing, selects the wx strings.
     */
    private int TYPE = 0;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_invite_wx_qq_friend;
    }

    @Override
    protected void trySetupData() {
        mTitleBack.setOnClickListener(this);
        mTitleMore.setVisibility(View.INVISIBLE);
        TYPE = getIntent().getIntExtra("type", 0);
        // Only 0 selects the wx texts; 1 and any other value fall through to the qq texts.
        if (TYPE == 0){
            mText2.setText(R.string.invite_wx_friend_text2);
            mTitleText.setText(R.string.invite_wx_friend);
        }else{
            mTitleText.setText(R.string.invite_qq_friend);
            mText2.setText(R.string.invite_qq_friend_text2);
        }
        inviteNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.button:
                if (TYPE == 0){

                }
                break;
        }
    }
}
