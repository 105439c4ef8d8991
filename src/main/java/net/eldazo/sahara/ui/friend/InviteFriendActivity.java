/*
 * Menu of invitation routes. Each row is a click target handled in onClick, which either opens the
 * invitation screen for a channel or goes back from the title bar.
 */
package net.eldazo.sahara.ui.friend;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends BaseActivity{

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    @IOC(id = R.id.tw_invite_wx)
    private TableRow fromWX;
    @IOC(id = R.id.tw_invite_qq)
    private TableRow fromQQ;
    @IOC(id = R.id.tw_invite_txl)
    private TableRow fromTXL;
    @IOC(id = R.id.tw_invite_team)
    private TableRow fromTeam;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected void trySetupData() {
        // The four rows and the back button all send their clicks to this activity's onClick.
        fromWX.setOnClickListener(this);
        fromQQ.setOnClickListener(this);
        fromTXL.setOnClickListener(this);
        fromTeam.setOnClickListener(this);
        mTitleText.setText(R.string.invite_friend);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            // The wx and qq rows share InviteFromWQActivity and differ only in the "type" extra: 0
            // for the wx row, 1 for the qq row. That screen reads the extra to choose its texts.
            case R.id.tw_invite_wx:
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                ToActivity(intent, InviteFromWQActivity.class, false);
                break;
            case R.id.tw_invite_qq:
                Intent intent1 = new Intent();
                intent1.putExtra("type", 1);
                ToActivity(intent1, InviteFromWQActivity.class, false);
                break;
            // The txl row needs no extra and opens InviteFromTelListActivity directly.
            case R.id.tw_invite_txl:
                ToActivity(InviteFromTelListActivity.class, false);
                break;
        }
    }
}
