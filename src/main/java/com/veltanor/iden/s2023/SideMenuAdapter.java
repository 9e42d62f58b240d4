/*
 * Backs the side menu's animated expandable list with an ordered list of SideMenuClass groups,
 * each holding an optional list of SubSideMenuClass children. Callers fill it through add before
 * the list shows it. Group and child views are inflated fresh on each request, and group and child
 * ids are their positions.
 */
package com.veltanor.iden.s2023;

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

public class SideMenuAdapter	extends AnimatedExpandableListView.AnimatedExpandableListAdapter
{

	private LayoutInflater inflater = null;
	private ViewHolder viewHolder = null;

	/**
	 * Public so the activity can read entries directly by group position. The order of add calls
	 * is the display order.
	 */
	public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();

	Context context;
	
	public void add(SideMenuClass smc)
	{
		SideMenuList.add(smc);
	}

	public SideMenuAdapter(Context context, int textViewResourceId)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public SideMenuClass getGroup(int position)
	{
		return SideMenuList.get(position);
	}

	public int getGroupCount()
	{
		return SideMenuList.size();
	}

	public void reset()
	{
		SideMenuList.clear();
	}

	/**
	 * Inflates a new row on every call. The expand arrow is set only for groups with at least one
	 * child: up when expanded, down when collapsed. Other groups keep the layout's default image.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { 
		   
		SideMenuClass smc = SideMenuList.get(groupPosition);
			View v = inflater.inflate(R.layout.s2019_side_menu_item, parent, false);
			        TextView info = (TextView) v.findViewById(R.id.name);
			        info.setText(smc.info);
			        
			        ImageView img = (ImageView)v.findViewById(R.id.img);
			        
			        ImageView icon = (ImageView)v.findViewById(R.id.icon);
			        icon.setImageResource(smc.icon);
			        
			        LinearLayout bg  = (LinearLayout)v.findViewById(R.id.bg);
			        
			        // Only groups with sub menus show the expand arrow
			        if(smc.SubSideMenuList != null && smc.SubSideMenuList.size() > 0){
			        	 if (isExpanded) 
			        	 {
			        		 img.setImageResource(R.drawable.s2019_icon_up);
			        	 }
			        	 else
			        	 {
	 		        		img.setImageResource(R.drawable.s2019_icon_down);
			        	 }
			        }
			        
			    return v; 
		} 


	  public SubSideMenuClass getChild(int groupPosition, int childPosition) { 
		   return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition); 
		}

	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * Builds one child row. The margin view is visible only under the last child, so spacing
	 * appears once at the end of an expanded group.
	 */
	public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		viewHolder = new ViewHolder();
		View v = inflater.inflate(R.layout.s2019_sub_sidemenu_item, null);

		viewHolder.info = (TextView) v.findViewById(R.id.info);
		viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);

		Log.d("hgkim", "isLastChild : "+childPosition +" : "+ isLastChild);
		
		viewHolder.margin = (LinearLayout) v.findViewById(R.id.margin);
		if(isLastChild)
		{
			viewHolder.margin.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.margin.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Precondition: the group must have a non-null child list. The activity expands only groups
	 * that have one.
	 */
	public int getRealChildrenCount(int groupPosition)
	{
		return SideMenuList.get(groupPosition).SubSideMenuList.size();
	}

	public long getGroupId(int groupPosition) 
	{ 
	    return groupPosition; 
	}
	 
	/**
	 * Ids are positions, so they stay stable only while the list is not changed after it is shown.
	 */
	public boolean hasStableIds() 
	{
	    return true; 
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) { 
	    return true; 
	} 

		class ViewHolder
		{
			public LinearLayout margin;
			public TextView info;
		}

}
