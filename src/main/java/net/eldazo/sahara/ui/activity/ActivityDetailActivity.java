/*
 * Displays an event page in a WebView with a load progress bar and lets the user share it or apply
 * to join. Tapping apply requests the form definition for the intent's articleId. onReceive turns
 * the reply into an ActivityElement, and goApply builds a dialog with one row per enabled field,
 * recording each input view in viewMap. Commit runs checkParams, which reads viewMap plus the sex,
 * bloodType and clothSize codes that onItemSelected stores, then sends the JSON through
 * joinActivity. The commit reply closes the dialog and broadcasts a refresh request.
 */
package net.eldazo.sahara.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.api.Result;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.UIUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.activity.model.ActivityElement;

/**
 * Listens to its own spinners through OnItemSelectedListener and to share outcomes through
 * UMShareListener, so both kinds of callback arrive on this one instance.
 */
public class ActivityDetailActivity extends BaseActivity<API, Sahara> implements AdapterView.OnItemSelectedListener,UMShareListener {

    @IOC(id= R.id.iv_title_back)
    private ImageView img_back;

    @IOC(id=R.id.tv_title_text)
    private TextView tv_title;

    @IOC(id= R.id.webView)
    private WebView webView;

    @IOC(id=R.id.myProgressBar)
    private ProgressBar bar;

    private AlertDialog dlg;

    @IOC(click = true,id = R.id.iv_title_more)
    private ImageView share;

    @IOC(id = R.id.btn_apply)
    private Button btn_apply;

    private ProgressDialog progressDialog;

    private  PopupWindow mPopupWindow;

    /**
     * The intent's "url" extra. It is loaded into the WebView and reused as the share target URL.
     */
    private String url;//webView url

    /**
     * Codes written by onItemSelected and read by checkParams. Each stays null until its spinner
     * reports a matching selection.
     */
    private String sex,bloodType,clothSize;

    /**
     * Maps form keys such as "Name" or "BooldType" to the EditText or Spinner in the apply dialog.
     * goApply rebuilds it each time, and checkParams walks it.
     */
    private Map<String,View> viewMap;


    @Override
    protected BaseActivity entity(){
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_activity_detail;
    }

    @Override
    protected void trySetupData() {
        // Registers the two action names that onReceive branches on, for the element-request reply
        // and the commit reply.
        addAction("Get_Activity_Element","Commit_Activity");
        this.tv_title.setText(R.string.activity_detail);
        this.share.setVisibility(View.VISIBLE);
        this.share.setImageResource(R.mipmap.ic_share);
        // A missing "IsActivity" extra defaults to false, so the apply button stays hidden unless
        // the caller sets the flag.
        if(getIntent().getBooleanExtra("IsActivity",false)){
            btn_apply.setVisibility(View.VISIBLE);
        }else{
            btn_apply.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(this);
        url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 设置webChromeClient对象
        webView.setWebChromeClient(new WebChromeClient() {
            // 重写onProgressChanged
            @Override
            public void onProgressChanged(WebView view,
                                          int newProgress) {
                // newProgress表示当前的加载进度
                // 在这里你就可以控制ProgressBar显示当前的加载进度，当newProgress==100时，说明页面已经加载完成
                if (newProgress == 100)
                    bar.setVisibility(View.GONE);
                else {
                    // The bar is hidden at 100, so a later load that reports progress must make it
                    // visible again before updating it.
                    if (View.GONE == bar.getVisibility())
                        bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        img_back.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_title_back:
                onBackPressed();
                break;
            // Share icon: opens the full-screen share popup.
            case R.id.iv_title_more:
                showSharePopupWindow();
                break;
            case R.id.btn_apply:
                HashMap<String, String> params = new HashMap<>();
                // The same articleId extra is sent again by checkParams, so the element request
                // and the commit refer to the same article.
                params.put("articleId", getIntent().getStringExtra("articleId"));
                requestAPI().getActivityElement(params);
                progressDialog.setMessage("加载中...");

                progressDialog.show();
                break;
            // lay_commit and lay_cancel belong to the apply dialog. goApply sets this activity as
            // their click listener.
            case R.id.lay_commit:
                checkParams();
                break;
            case R.id.lay_cancel:
                dlg.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the popup lazily on first use and reuses that instance on later taps. Each platform
     * button and the "outside" view share one PopupClickListener.
     */
    private void showSharePopupWindow() {
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_share_popup, null);
            PopupClickListener clickListener = new PopupClickListener();
            contentView.findViewById(R.id.qq).setOnClickListener(clickListener);
            contentView.findViewById(R.id.wx).setOnClickListener(clickListener);
            contentView.findViewById(R.id.wx_circle).setOnClickListener(clickListener);
            contentView.findViewById(R.id.sina).setOnClickListener(clickListener);
            contentView.findViewById(R.id.outside).setOnClickListener(clickListener);
            // MATCH_PARENT in both directions makes the popup cover the whole window, and
            // showAtLocation anchors it at 0,0 of the decor view.
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
            // A non-null background drawable is what lets outside touches and the back key dismiss
            // a PopupWindow on older platform versions. Together with focusable and
            // outside-touchable it makes the popup close on those gestures.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    /**
     * Handles taps inside the share popup. The "outside" view only dismisses. Any other button
     * maps its id to a SHARE_MEDIA platform, starts a share, then dismisses.
     */
    private class PopupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.outside) {
                mPopupWindow.dismiss();
            } else {
                    // Every share carries the launcher logo as its image, the "Title" extra as
                    // both text and title, and the loaded url as the link. The outcome goes to
                    // this activity's UMShareListener methods.
                    UMImage image = new UMImage(ActivityDetailActivity.this, R.mipmap.ic_launcher_logo);
                    SHARE_MEDIA shareMedia = null;
                    switch (v.getId()) {
                        case R.id.qq:
                            shareMedia = SHARE_MEDIA.QQ;
                            break;
                        case R.id.wx:
                            shareMedia = SHARE_MEDIA.WEIXIN;
                            break;
                        case R.id.wx_circle:
                            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                            break;
                        case R.id.sina:
                            shareMedia = SHARE_MEDIA.SINA;
                            break;
                    }
                    new ShareAction(ActivityDetailActivity.this)
                            .setPlatform(shareMedia)
                            .withText(getIntent().getStringExtra("Title"))
                            .withTitle(getIntent().getStringExtra("Title"))
                            .withMedia(image)
                            .withTargetUrl(url)
                            .setListenerList(ActivityDetailActivity.this)
                            .share();

                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Validates and collects the dialog fields into a JSON object, then submits it. Keys are
     * visited in HashMap order, not dialog order, so when several fields are empty, which message
     * appears first depends on hashing. The first empty text field shows its tip and returns
     * before any request is sent. For example, with Name "abc" and the sex spinner on "男", data
     * becomes {"Name":"abc","Sex":"1"}, sent together with articleId.
     */
    private void checkParams(){
        JSONObject maps = new JSONObject();
            for(String key :viewMap.keySet()){
                if("Name".equals(key)){
                EditText edit = (EditText)viewMap.get(key);
                // TextUtils.isEmpty is true only for null or zero length, so a field holding just
                // spaces passes and is sent as typed.
                if(TextUtils.isEmpty(edit.getText())){
                    Tips("姓名不能为空");
                    return;
                }else{
                    maps.put("Name",edit.getText().toString());
                }
            }
                if("Age".equals(key)){
                    EditText edit = (EditText)viewMap.get(key);
                    if(TextUtils.isEmpty(edit.getText())){
                        Tips("年龄不能为空");
                        return;
                    }else{
                        maps.put("Age",edit.getText().toString());
                    }
                }
                if("IdCard".equals(key)){
                    EditText edit = (EditText)viewMap.get(key);
                    if(TextUtils.isEmpty(edit.getText())){
                        Tips("证件号码不能为空");
                        return;
                    }else{
                        maps.put("IdCard",edit.getText().toString());
                    }
                }
                if("PhoneNo".equals(key)){
                    EditText edit = (EditText)viewMap.get(key);
                    if(TextUtils.isEmpty(edit.getText())){
                        Tips("手机号码不能为空");
                        return;
                    }else{
                        maps.put("PhoneNo",edit.getText().toString());
                    }
                }
                if("Email".equals(key)){
                    EditText edit = (EditText)viewMap.get(key);
                    if(TextUtils.isEmpty(edit.getText())){
                        Tips("电子邮箱不能为空");
                        return;
                    }else{
                        maps.put("Email",edit.getText().toString());
                    }
                }
                // Spinner-backed keys are never checked for emptiness. They copy the code last
                // stored by onItemSelected, which is null if no matching selection was reported.
                if("ClothingSize".equals(key)){
                    maps.put("ClothingSize",clothSize);
                }

                if("Sex".equals(key)){
                    maps.put("Sex",sex);
                }

                if("BooldType".equals(key)){
                    maps.put("BooldType",bloodType);
                }

                if("Unit".equals(key)){
                    EditText edit = (EditText)viewMap.get(key);
                    if(TextUtils.isEmpty(edit.getText())){
                        Tips("单位不能为空");
                        return;
                    }else{
                        maps.put("Unit",edit.getText().toString());
                    }
                }
                if("EmergencyAddress".equals(key)){
                    EditText edit = (EditText)viewMap.get(key);
                    if(TextUtils.isEmpty(edit.getText())){
                        Tips("紧急联系地址不能为空");
                        return;
                    }else{
                        maps.put("EmergencyAddress",edit.getText().toString());
                    }
                }
                if("EmergencyPeople".equals(key)){
                    EditText edit = (EditText)viewMap.get(key);
                    if(TextUtils.isEmpty(edit.getText())){
                        Tips("紧急联系人不能为空");
                        return;
                    }else{
                        maps.put("EmergencyPeople",edit.getText().toString());
                    }
                }
                if("EmergencyPhoneNo".equals(key)){
                    EditText edit = (EditText)viewMap.get(key);
                    if(TextUtils.isEmpty(edit.getText())){
                        Tips("紧急联系电话号码不能为空");
                        return;
                    }else{
                        maps.put("EmergencyPhoneNo",edit.getText().toString());
                    }
                }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("data", maps.toJSONString());
        params.put("articleId", getIntent().getStringExtra("articleId"));
        requestAPI().joinActivity(params);
        progressDialog.setMessage("提交报名中...");
        progressDialog.show();

    }

    /**
     * Builds a fresh apply dialog from the server's field flags. Every enabled flag adds one row
     * to lay_content in a fixed order and registers its input view in viewMap under the key that
     * checkParams expects. Sex, blood type and clothing size become spinners; the rest become
     * EditTexts.
     */
    private void goApply(ActivityElement activityElement){
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // An AlertDialog created without focusable views sets FLAG_ALT_FOCUSABLE_IM, which keeps
        // the soft keyboard from appearing. Clearing it after show lets the EditTexts added below
        // receive input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The layout is set after show(), so the views below are looked up through the window
        // rather than through a builder.
        window.setContentView(R.layout.dialog_apply);
        LinearLayout layout_content = (LinearLayout)window.findViewById(R.id.lay_content);
        window.findViewById(R.id.lay_cancel).setOnClickListener(this);
        window.findViewById(R.id.lay_commit).setOnClickListener(this);


        viewMap = new HashMap<>();
        if(activityElement.Name){//姓名
            RelativeLayout layout = getEditItem("姓  名:",false);
            layout_content.addView(layout);
            // findViewById is called on this row's own layout, so every row can reuse the id
            // R.id.edt without clashing.
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("Name",edit);
        }

        if(activityElement.Sex){//性别
            // The label passed here also becomes the spinner's tag, which onItemSelected compares
            // exactly to decide which code field to set.
            RelativeLayout layout = getSpinnerItem("性  别:");
            layout_content.addView(layout);
            Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
            String[] mItems = getResources().getStringArray(R.array.sex);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,  mItems);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            viewMap.put("Sex",spinner);

        }

        if(activityElement.Age){//年龄
            RelativeLayout layout = getEditItem("年  龄:",true);
            layout_content.addView(layout);
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("Age",edit);
        }

        if(activityElement.BloodType){//血型
            RelativeLayout layout = getSpinnerItem("血  型:");
            layout_content.addView(layout);
            Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
            String[] mItems = getResources().getStringArray(R.array.blood_type);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,  mItems);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            // Stored under "BooldType", the same spelling that checkParams looks up and submits.
            viewMap.put("BooldType",spinner);
        }

        if(activityElement.IdCard){//证件号码
            RelativeLayout layout = getEditItem("证件号码:",false);
            layout_content.addView(layout);
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("IdCard",edit);
        }

        if(activityElement.PhoneNo){//手机号码
            RelativeLayout layout = getEditItem("手机号码:",true);
            layout_content.addView(layout);
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("PhoneNo",edit);
        }

        if(activityElement.Email){//电子邮箱
            RelativeLayout layout = getEditItem("电子邮箱:",false);
            layout_content.addView(layout);
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("Email",edit);
        }
        if(activityElement.ClothingSize){//服装尺码
            RelativeLayout layout = getSpinnerItem("服装尺码:");
            layout_content.addView(layout);
            Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
            String[] mItems = getResources().getStringArray(R.array.cloth_size);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,  mItems);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            viewMap.put("ClothingSize",spinner);
        }

        if(activityElement.Unit){//单位
            RelativeLayout layout = getEditItem("单  位:",false);
            layout_content.addView(layout);
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("Unit",edit);
        }

        if(activityElement.EmergencyAddress){//紧急联系地址
            RelativeLayout layout = getEditItem("紧急联系地址:",false);
            layout_content.addView(layout);
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("EmergencyAddress",edit);
        }

        if(activityElement.EmergencyPeople){//紧急联系人
            RelativeLayout layout = getEditItem("紧急联系人:",false);
            layout_content.addView(layout);
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("EmergencyPeople",edit);
        }

        if(activityElement.EmergencyPhoneNo){//紧急联系电话号码
            RelativeLayout layout = getEditItem("紧急联系电话号码:",true);
            layout_content.addView(layout);
            EditText edit = (EditText)layout.findViewById(R.id.edt);
            viewMap.put("EmergencyPhoneNo",edit);
        }
    }

    /**
     * Builds one 44dp form row: an 8dp-margined label and a single-line EditText with id R.id.edt
     * inside a white TableRow, plus a 1dp divider aligned to the bottom. The length cap depends on
     * the exact label text, so changing a label string in goApply also changes its limit.
     */
    private RelativeLayout getEditItem(String name,boolean isNum){
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)UIUtil.dipToPx(this,44));
        layout.setLayoutParams(lp);

        //添加第一个layout
        TableRow row = new TableRow(this);
        TableRow.LayoutParams rowLp = new  TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        row.setLayoutParams(rowLp);
        row.setBackgroundColor(getResources().getColor(R.color.white_clr));
        TextView tv ;
        tv = new TextView(this);
        TableRow.LayoutParams lp6 = new  TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lp6.setMargins((int)UIUtil.dipToPx(this,8),0,(int)UIUtil.dipToPx(this,8),0);
        tv.setLayoutParams(lp6);
        tv.setTextColor(getResources().getColor(R.color.a3_clr));
        tv.setTextSize(14);
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        row.addView(tv);

        EditText edt = new EditText(this);
        rowLp = new  TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        edt.setLayoutParams(rowLp);
        edt.setGravity(Gravity.CENTER_VERTICAL);
        edt.setTextSize(14);
        edt.setTextColor(getResources().getColor(R.color.black_clr));
        edt.setBackgroundColor(getResources().getColor(R.color.white_clr));
        edt.setId(R.id.edt);
        edt.setSingleLine(true);
        // Caps input length: 3 characters for the age label, 11 for the two phone labels, and 20
        // for every other label.
        if("年  龄:".equals(name)){
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }else if("紧急联系电话号码:".equals(name)||"手机号码:".equals(name)){
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }else{
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }

        // Age, PhoneNo and EmergencyPhoneNo rows pass true and get a numeric keypad.
        if(isNum) {
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        row.addView(edt);

        layout.addView(row);



        // The divider is a separate 1dp view pinned to the row's bottom by the RelativeLayout
        // rule, with 8dp margins on both sides.
        View v = new View(this);
        lp = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)UIUtil.dipToPx(this,1));
        lp.setMargins((int)UIUtil.dipToPx(this,8),0,(int)UIUtil.dipToPx(this,8),0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v.setLayoutParams(lp);
        v.setBackgroundColor(getResources().getColor(R.color.drawer_line6_ed));
        layout.addView(v);
        return layout;
    }
    /**
     * Same 44dp row structure as getEditItem, but with a Spinner whose id is R.id.spinner. The
     * label is copied into the spinner's tag, so onItemSelected can tell the three spinners apart
     * while all of them share this one listener.
     */
    private RelativeLayout getSpinnerItem(String name){
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)UIUtil.dipToPx(this,44));
        layout.setLayoutParams(lp);

        //添加第一个layout
        TableRow row = new TableRow(this);
        TableRow.LayoutParams rowLp = new  TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        row.setLayoutParams(rowLp);
        row.setBackgroundColor(getResources().getColor(R.color.white_clr));
        TextView tv ;
        tv = new TextView(this);
        TableRow.LayoutParams lp6 = new  TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lp6.setMargins((int)UIUtil.dipToPx(this,8),0,(int)UIUtil.dipToPx(this,8),0);
        tv.setLayoutParams(lp6);
        tv.setTextColor(getResources().getColor(R.color.a3_clr));
        tv.setTextSize(14);
        tv.setText(name);
        tv.setGravity(Gravity.CENTER);
        row.addView(tv);

        Spinner spinner = new Spinner(this);
        rowLp = new  TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rowLp.setMargins(0,0,(int)UIUtil.dipToPx(this,8),0);
        spinner.setLayoutParams(rowLp);
        spinner.setId(R.id.spinner);
        spinner.setTag(name);
        row.addView(spinner);

        layout.addView(row);

        //线
        View v = new View(this);
        lp = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)UIUtil.dipToPx(this,1));
        lp.setMargins((int)UIUtil.dipToPx(this,8),0,(int)UIUtil.dipToPx(this,8),0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v.setLayoutParams(lp);
        v.setBackgroundColor(getResources().getColor(R.color.drawer_line6_ed));
        layout.addView(v);

        return layout;

    }

    /**
     * Handles the two API replies registered in trySetupData. Both first cancel the progress
     * dialog. A returnCode of 3 takes the success branch; any other code shows returnMsg.
     */
    @Override
    public void onReceive(Intent intent) {
        Result result = intent.getParcelableExtra("Result");

        if("Get_Activity_Element".equals(intent.getAction())){
            progressDialog.cancel();
            if(result.returnCode==3){
                // returnData is parsed by fastjson into the boolean field flags that goApply
                // reads.
                ActivityElement activityElement = JSON.parseObject(result.returnData,ActivityElement.class);
                goApply(activityElement);
            }else{
                Tips(result.returnMsg);
            }

        }else if("Commit_Activity".equals(intent.getAction())){
            progressDialog.cancel();
            if(result.returnCode==3) {
                // On success the apply dialog closes, and a local "ACTIVITY_MUST_REFRESH"
                // broadcast goes out to any receivers in this process. returnMsg is shown whether
                // or not the commit succeeded.
                dlg.cancel();
                Intent in = new Intent();
                in.setAction("ACTIVITY_MUST_REFRESH");
                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
            }
            Tips(result.returnMsg);
        }
    }

    /**
     * Converts the selected item's text into the code stored for the spinner whose tag matches.
     * For example, picking "AB" in the blood-type spinner sets bloodType to "2", and "XL" in the
     * clothing spinner sets clothSize to "4". Text that matches no branch leaves the previous code
     * unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String tv = parent.getItemAtPosition(position).toString();
        // The tag holds the exact label passed to getSpinnerItem, so these strings must stay
        // identical to the ones used in goApply.
        if("性  别:".equals(parent.getTag())){
            if("男".equals(tv)){
                sex = "1";
            }else if("女".equals(tv)){
                sex = "2";
            }else if("不限".equals(tv)){
                sex = "0";
            }
        }
        if("血  型:".equals(parent.getTag())){
            if("A".equals(tv)){
                bloodType = "0";
            }else if("B".equals(tv)){
                bloodType = "1";
            }else if("AB".equals(tv)){
                bloodType = "2";
            }else if("O".equals(tv)){
                bloodType = "3";
            }
        }
        if("服装尺码:".equals(parent.getTag())){
            if("XS".equals(tv)){
                clothSize = "0";
            }else if("S".equals(tv)){
                clothSize = "1";
            }else if("M".equals(tv)){
                clothSize = "2";
            }else if("L".equals(tv)){
                clothSize = "3";
            }else if("XL".equals(tv)){
                clothSize = "4";
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
