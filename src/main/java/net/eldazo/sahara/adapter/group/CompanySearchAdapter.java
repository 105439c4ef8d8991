/*
 * Lists companies found by a search, each row with a cover, name, intro, headcount line and a join
 * button. Tapping join opens an EditDialog that reports back to this adapter, and records the
 * tapped company's id. onResult then closes that dialog and, if an id is set, sends addCompany
 * with the dialog's value parsed as an integer. A progress dialog stays up until the response
 * arrives, and success finishes the owning AddCompanyActivity. The edit dialog and the company id
 * are single shared fields, so the last tap decides the request.
 */
package net.eldazo.sahara.adapter.group;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.dialog.EditDialog;
import net.eldazo.sahara.entity.Company;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.BaseDialog;
import net.eldazo.sahara.ui.group.AddCompanyActivity;

public class CompanySearchAdapter extends BaseAdapter implements BaseDialog.OnResultListener{

	private EditDialog dialog;
	/**
	 * -1 means no company has been tapped yet; onResult checks for it before sending anything.
	 */
	private int companyId = -1;
	private AddCompanyActivity mActivity;

	private ArrayList<Company> companies;

	public CompanySearchAdapter(AddCompanyActivity mContext, int item, ArrayList<Company> list) {
		super(mContext, item, true);
		mActivity = mContext;
		this.companies = list;
	}

	@Override
	protected int getCount() {
		return companies.size();
	}   


	@Override
	protected void onBindHolder(ViewHolder holder, int position) {
    	final Company company = companies.get(position);

        SimpleDraweeView company_image = holder.holder(R.id.company_image, SimpleDraweeView.class);
        ImageUitl.load(company.cover, company_image);
		TextView company_title = holder.holder(R.id.company_title, TextView.class);
		company_title.setText(company.name);
		TextView company_add = holder.holder(R.id.company_add, TextView.class);
		company_add.setBackgroundResource(R.drawable.group_team_notify);
		company_add.setTextColor(mContext.getResources().getColor(R.color.text2_clr));
		TextView company_count = holder.holder(R.id.company_count, TextView.class);
		// Formats the headcount into the "N people or fewer" label, e.g. count 50 gives "50人以下".
		company_count.setText(String.format("%d人以下", company.count));
		company_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog = new EditDialog(mContext, CompanySearchAdapter.this, 2);
				dialog.show();
				// Recorded on the tap and read only later in onResult, after the user submits the
				// dialog; tapping another row first replaces it.
				companyId = company.id;
			}
		});
		holder.holder(R.id.company_intro, TextView.class).setText(company.intro);
    }
   
	@Override
	public ViewHolder newHolder(View itemView) {
		ViewHolder holder = new ViewHolder(itemView, R.drawable.sel_white_to_bg);
		holder.holder(R.id.company_image);
		holder.holder(R.id.company_title);
		holder.holder(R.id.company_intro);
		holder.holder(R.id.company_count);
		holder.holder(R.id.company_add);
		return holder;
	}

	@Override
	public void onResult(int result, String value) {
		dialog.dismiss();
		if (companyId == -1){
			Tips("加入失败");
		} else {
			// This local progress dialog shares its name with the EditDialog field, so inside the
			// callbacks below, dialog means the progress dialog.
			final ProgressDialog dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在申请加入公司跑团...");
			dialog.show();
			Sahara sahara = (Sahara) mContext.getApplicationContext();
			sahara.api.addCompany(companyId, Integer.valueOf(value), new API.ResponseListener() {
				@Override
				public void onResponse(int returnCode, String returnMsg, String returnData) {
					// Code 3 is success and finishes the activity; every path, including
					// onErrorResponse, dismisses the progress dialog.
					if (returnCode == 3) {
						Tips("申请加入公司跑团成功");
						dialog.dismiss();
						mActivity.finish();
					} else {
						Tips(returnMsg);
						dialog.dismiss();
					} 
				}

				@Override
				public void onErrorResponse(String error) {
					Tips(error);
					dialog.dismiss();
				}
			});
		}
	}
}
