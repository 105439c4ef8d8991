/*
 * Shows a page of points rules inside a WebView, with a progress bar that tracks page loading. The
 * only custom behaviour is the WebChromeClient's progress callback, which toggles the bar, and the
 * back icon, which returns to the previous screen.
 */
package net.eldazo.sahara.ui.integralregulation;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;

public class IntegraLregulationActivity extends BaseActivity<API,Sahara> {

    @IOC(id = R.id.iv_title_back,click = true)
    private ImageView img_back;
    @IOC(id = R.id.tv_title_text)
    private TextView tv_title;
    @IOC(id = R.id.webView)
    private WebView webView;
    @IOC(id = R.id.myProgressBar)
    private ProgressBar bar;
    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_regulation;
    }

    @Override
    protected void trySetupData() {
        tv_title.setText("积分规则");
        String url = "http://app.example/Home/Integral";
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the load is complete and the bar is hidden. Any lower value makes the bar
                // visible again if an earlier load hid it, so a second navigation still shows
                // progress.
                if(newProgress==100){
                    bar.setVisibility(View.GONE);
                }else {
                    if(View.GONE == bar.getVisibility()){
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }


        });

    }

    @Override
    public void onClick(View v) {
        // Calls super first so base-class click handling runs before the back icon closes the
        // screen.
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_title_back:
                onBackPressed();
                break;

        }
    }
}
