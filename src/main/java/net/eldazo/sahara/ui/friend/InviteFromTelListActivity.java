/*
 * Screen that invites a phone contact by text message. It reuses an invite layout, replacing the
 * title and description and hiding the right-hand title icon. Pressing the button opens the system
 * phone-number picker; when a number comes back, the SMS composer opens addressed to it with the
 * invite text filled in.
 */
package net.eldazo.sahara.ui.friend;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

/**
 * 邀请通讯录好友
 */
public class InviteFromTelListActivity extends BaseActivity {
    /**
     * Each view field is annotated with the id of its view in the layout.
     */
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

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_invite_wx_qq_friend;
    }

    @Override
    protected void trySetupData() {
        mTitleBack.setOnClickListener(this);
        // INVISIBLE hides the icon but keeps its space, so the title stays where it is.
        mTitleMore.setVisibility(View.INVISIBLE);
        mTitleText.setText(R.string.invite_tel_friend);
        mText2.setText(R.string.invite_tel_friend_text2);
        inviteNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.button:
                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Only the number column is read from the single picked phone row.
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The smsto URI addresses the message, and the sms_body extra pre-fills its text.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cursor.getString(0)));
                intent.putExtra("sms_body", getString(R.string.invite_tel_sms));
                startActivity(intent);
            }
            // The cursor is closed whether or not it held a row.
            if (cursor != null)
                cursor.close();
        }
    }
}
