/*
 * Supplies the side menu's groups and sub-entries to the animated expandable list. The activity
 * appends SideMenuClass groups through add and reads SideMenuList directly by position in its
 * click listeners. Group and child views are inflated fresh on each call. Groups with a non-empty
 * sub list get an up or down arrow matching their expanded state, and the last child of a group
 * shows an extra margin row.
 */
package com.veltanor.iden.s2019;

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

    private LayoutInflater inflater = null;
    private ViewHolder viewHolder = null;

    /**
     * Public and indexed by group position: a group's index is the order in which add was called.
     * The activity's listeners read it directly.
     */
    public ArrayList<SideMenuClass> SideMenuList = new ArrayList<SideMenuClass>();
    Context context;

    public SideMenuAdapter(Context c, int textViewResourceId) {
        context = c;
        inflater = LayoutInflater.from(c);
    }

    /**
     * Appends without any duplicate check, so adding an entry twice shows it twice.
     */
    public void add(SideMenuClass object) {
        SideMenuList.add(object);
    }

    @Override
    public SideMenuClass getGroup(int i) {
        return SideMenuList.get(i);
    }

    public int getGroupCount() {
        return this.SideMenuList.size();
    }

    /**
     * Empties the list, so getGroupCount returns 0 afterwards.
     */
    public void reset()
    {
        SideMenuList.clear();
    }

    // Return a group view; groups with sub menus get an expand/collapse arrow.
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        SideMenuClass smc = SideMenuList.get(groupPosition);
        // A new view is inflated on every call and the passed convertView is never reused.
        convertView = inflater.inflate(R.layout.s2019_side_menu_item, parent, false);
        TextView info = (TextView) convertView.findViewById(R.id.name);
        info.setText(smc.info);

        ImageView img = (ImageView)convertView.findViewById(R.id.img);
        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
        icon.setImageResource(smc.icon);

        LinearLayout bg = (LinearLayout)convertView.findViewById(R.id.bg);

        // Groups with a null or empty sub list leave img as the layout defines it, with no arrow
        // set.
        if (smc.SubSideMenuList != null && smc.SubSideMenuList.size() > 0) {
            if(isExpanded){
                img.setImageResource(R.drawable.s2019_icon_up);
            }else{
                img.setImageResource(R.drawable.s2019_icon_down);
            }
        }

        return convertView;
    }

    @Override
    public SubSideMenuClass getChild(int groupPosition, int childPosition) {
        return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Reads SubSideMenuList without a null check. The activity never expands groups whose list
        // is null, because their click returns before any expand call.
        return SideMenuList.get(groupPosition).SubSideMenuList.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal positions, which stay stable because groups are only appended through add.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.s2019_sub_sidemenu_item, null);
        viewHolder.info = (TextView) convertView.findViewById(R.id.info);
        viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);

        Log.d("hgkim", "isLastChild : " + childPosition + " : " + isLastChild);

        viewHolder.margin = (LinearLayout) convertView.findViewById(R.id.margin);

        // Only the last child shows the margin row, which separates the open group's children from
        // the next group.
        if(isLastChild){
            viewHolder.margin.setVisibility(View.VISIBLE);
        }else{
            viewHolder.margin.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView info;
        public LinearLayout margin;
    }
}
