/*
 * Supplies the rows of the animated expandable side menu from SideMenuList, which SideMenuActivity
 * fills through add and also reads directly in its click listeners. Each SideMenuClass entry is a
 * group, and its SubSideMenuList, if any, supplies the child rows. Group and child ids are their
 * positions, and every row view is inflated fresh on each call rather than reused from
 * convertView.
 */
package com.veltanor.iden.s2020;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.iden.R;
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.module.SideMenuClass;
import com.veltanor.module.SubSideMenuClass;

import java.util.ArrayList;

public class SideMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	Context context;

	public SideMenuAdapter(Context c, int id) {
		super();
		context = c;
		inflater = LayoutInflater.from(context);
	}

	private LayoutInflater inflater = null;
	private ViewHolder viewHolder = null;

	public void add(SideMenuClass object) {
		SideMenuList.add(object);
	}

	/**
	 * The list is public because the activity's click listeners read SideMenuList entries directly
	 * to choose what to launch.
	 */
	public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();

	@Override
	public SideMenuClass getGroup(int groupPosition) {
		return SideMenuList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return SideMenuList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public void reset() {
		SideMenuList.clear();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		final SideMenuClass smc = SideMenuList.get(groupPosition);
		// A new view is inflated on every call and convertView is ignored, so no state carries
		// over from an earlier row.
		View v = inflater.inflate(R.layout.s2019_side_menu_item, parent, false);
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(smc.info);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		icon.setImageResource(smc.icon);
		LinearLayout bg = (LinearLayout) v.findViewById(R.id.bg);
		// The up or down arrow is set only for groups with a non-empty sub-list; leaf groups keep
		// whatever the layout's img view shows by default.
		if (smc.SubSideMenuList != null) {
			if (smc.SubSideMenuList.size() > 0) {
				if (isExpanded) {
					img.setImageResource(R.drawable.s2019_icon_up);
				} else {
					img.setImageResource(R.drawable.s2019_icon_down);
				}
			}
		}
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public SubSideMenuClass getChild(int groupPosition, int childPosition) {
		return SideMenuList.get(groupPosition).SubSideMenuList
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// This expects a non-null SubSideMenuList, which holds because the activity consumes
		// clicks on leaf groups before they can expand.
		return SideMenuList.get(groupPosition).SubSideMenuList.size();
	}

	@Override
	public View getRealChildView(final int groupPosition,
								 final int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
		viewHolder = new ViewHolder();
		View v = inflater.inflate(R.layout.s2019_sub_sidemenu_item, null);
		viewHolder.info = (TextView) v.findViewById(R.id.info);
		viewHolder.info
				.setText(SideMenuList.get(groupPosition).SubSideMenuList
						.get(childPosition).info);


		Log.d("hgkim", "isLastChild : " + childPosition + " : " + isLastChild);

		viewHolder.margin = (LinearLayout) v.findViewById(R.id.margin);
		// Only the last child of a group shows the margin view, leaving space between an open
		// group's children and the next group.
		if (isLastChild){
			viewHolder.margin.setVisibility(View.VISIBLE);
		}else{
			viewHolder.margin.setVisibility(View.GONE);
		}


		return v;
	}

	class ViewHolder {
		public TextView info;
		public LinearLayout margin;
	}
}
