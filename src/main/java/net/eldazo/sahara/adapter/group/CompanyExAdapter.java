/*
 * Drives an expandable list where each group is a department and each child is one of its members.
 * A group row shows the department's 1-based number, its name with member count, a total summed
 * over all members and the total likes. A child row shows the same figures for one member. The
 * type field picks the metric for the count column at both levels. It changes only through
 * notifyDataSetChanged(int), which stores the new type and then refreshes the list.
 */
package net.eldazo.sahara.adapter.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Department;
import net.eldazo.sahara.entity.User;
import net.eldazo.lib.util.ImageUitl;

public class CompanyExAdapter extends BaseExpandableListAdapter {

	private ArrayList<Department> departments;
	private Context context;
	//-1步数，-2距离，-3卡路里
	private int type = -1;

	public CompanyExAdapter(Context context, ArrayList<Department> departments) {
		this.context = context;
		this.departments = departments;
	}

	@Override
	public int getGroupCount() {
		return departments.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return departments.get(groupPosition).member.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return departments.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return departments.get(groupPosition).member.get(childPosition);
	}

	/**
	 * Ids are plain positions. Child ids repeat across groups, e.g. the first member of every
	 * department has id 0, and hasStableIds returning false tells the list not to rely on them.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A layout is inflated only when no recycled view is given. Every text field is set below,
		// so a reused view shows no data from a previous department.
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.layout_company_item_group, null);
		}

		Department department = departments.get(groupPosition);
		TextView departNo = (TextView)convertView.findViewById(R.id.department_num);
		TextView departName = (TextView) convertView.findViewById(R.id.department_name);
		TextView departCount = (TextView) convertView.findViewById(R.id.department_count);
		TextView departWell = (TextView) convertView.findViewById(R.id.department_well);
		// Totals are rebuilt on each bind by walking all members. For example, step counts 1200
		// and 800 give "2,000" for type -1, and distances 1.25 and 2.5 give "3.8" for type -2.
		int likeNo = 0;
		int count = 0;
		int stepCount = 0;
		float distanceCount = 0;
		float calorieCount = 0;
		for (User user : department.member){
			likeNo += user.likeNo;
			count ++;
			stepCount += user.stepNo;
			distanceCount += user.distance;
			calorieCount += user.calorie;
		}
		departNo.setText(String.valueOf(groupPosition+1));
		// The count comes from the loop, so it always equals the member list size; the parentheses
		// in the pattern are full-width characters.
		departName.setText(String.format("%s（%d）", department.name, count));
		switch (type){
			case  -3:
				departCount.setText(String.format("%.1f", calorieCount));
			break;
			case -2:
				departCount.setText(String.format("%.1f", distanceCount));
				break;
			case -1:
				departCount.setText(String.format("%,d", stepCount));
				break;
		}
		departWell.setText(String.valueOf(likeNo));

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.layout_company_item_child, null);
		}

		User user = departments.get(groupPosition).member.get(childPosition);
		TextView userNum = (TextView) convertView.findViewById(R.id.user_num);
		SimpleDraweeView userImage = (SimpleDraweeView) convertView.findViewById(R.id.user_image);
		TextView userNick = (TextView) convertView.findViewById(R.id.user_nickname);
		TextView userCount = (TextView) convertView.findViewById(R.id.user_count);
		TextView userWell = (TextView) convertView.findViewById(R.id.user_well);
		userNum.setText(String.valueOf(childPosition+1));
		ImageUitl.load(user.headPic, userImage);
		userNick.setText(user.nickName);
		userWell.setText(String.valueOf(user.likeNo));

		switch (type){
			case  -3:
				userCount.setText(String.format("%.1f", user.calorie));
				break;
			case -2:
				userCount.setText(String.format("%.1f", user.distance));
				break;
			case -1:
				userCount.setText(String.format("%,d", user.stepNo));
				break;
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Overloads the no-argument refresh: the type is stored first, so both group and child views
	 * rebind with the new metric.
	 */
	public void notifyDataSetChanged(int type) {
		this.type = type;
		this.notifyDataSetChanged();
	}

}
