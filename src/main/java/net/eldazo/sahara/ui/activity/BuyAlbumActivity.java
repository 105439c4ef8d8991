/*
 * Shows four purchase buttons, each ordering one digital album through the music SDK's
 * DigitalAlbumManagerInterface. onClick maps each button to an index into albumIds, and buy builds
 * the album id from that entry and starts the order. The SDK reports back through a callback that
 * shows the outcome as a tip. The title-bar back icon closes the screen.
 */
package net.eldazo.sahara.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.DigitalAlbumManagerInterface;
import com.cmsc.cmmusic.common.data.OrderResult;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;

public  class BuyAlbumActivity  extends BaseActivity {

    @IOC(id = R.id.buy1,click = true)
    private TextView buy1;

    @IOC(id = R.id.buy2,click = true)
    private TextView buy2;

    @IOC(id = R.id.buy3,click = true)
    private TextView buy3;

    @IOC(id = R.id.buy4,click = true)
    private TextView buy4;

    @IOC(id = R.id.iv_title_back,click=true)
    private ImageView img_back;

    @IOC(id = R.id.tv_title_text)
    private TextView tv_title;

    /**
     * Indexes 0 to 3 match buttons buy1 to buy4 in onClick, so a new button needs a matching entry
     * here.
     */
    private String[] albumIds = new String[]{"60050402697","60050402703","60050402700","60050402704"};

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_buy_album;
    }

    @Override
    protected void trySetupData() {
        tv_title.setText("专辑购买");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.buy1:
                buy(0);
                break;

            case R.id.buy2:
                buy(1);
                break;

            case R.id.buy3:
                buy(2);
                break;

            case R.id.buy4:
                buy(3);
                break;

            case R.id.iv_title_back:
                onBackPressed();
                break;
        }
    }


    private void buy(int position){

        // The id sent is the array entry with the character 5 appended, not the entry itself.
        String albumId = albumIds[position]+"5";
        CMMusicCallback<OrderResult> callback = new CMMusicCallback<OrderResult>() {
            @Override
            public void operationResult(OrderResult orderResult) {
                if(orderResult != null){
                    // Success needs both the response code string "000000" and result code 1. Any
                    // other combination shows the server's own message, and a null result shows a
                    // generic busy tip.
                    if("000000".equals(orderResult.getResCode()) && (orderResult.getResultCode()==1) ){
                        Tips("购买成功");
                    }else{
                        Tips(orderResult.getResMsg());
                    }
                }else{
                    Tips("系统繁忙");
                }
            }
        };

        DigitalAlbumManagerInterface.orderDigitalAlbum(this,albumId,callback);

    }
}
