/*
 * Feeds the side menu's expandable list from SideMenuList. Each SideMenuClass is one group row,
 * and its SubSideMenuList supplies that group's child rows. SideMenuActivity fills the list
 * through add() before the list is shown, then reads SideMenuList and getGroup() directly to
 * decide where each click goes. Group and child positions double as ids.
 */
package com.veltanor.iden.s2021;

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

public class SideMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{


    private LayoutInflater inflater = null;
    private ViewHolder viewHolder = null;
    /**
     * Public so the click listeners can read entries by group position. Order of add() calls is
     * the order of rows on screen.
     */
    public ArrayList<SideMenuClass> SideMenuList = new ArrayList<>();
    Context context;

    public SideMenuAdapter(Context context, int textViewResourceId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void add(SideMenuClass object1) {
        SideMenuList.add(object1);
    }

    public SideMenuClass getGroup(int groupPosition) {
        return SideMenuList.get(groupPosition);
    }

    public int getGroupCount() {
        return SideMenuList.size();
    }

    public void reset() {
        SideMenuList.clear();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        SideMenuClass sideMenuClass = SideMenuList.get(groupPosition);

        // A new row is inflated on every call instead of reusing convertView, so no icon or arrow
        // state can leak from a recycled row.
        convertView = inflater.inflate(R.layout.s2019_side_menu_item, parent, false);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(sideMenuClass.info);

        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
        iv.setImageResource(sideMenuClass.icon);

        LinearLayout bg = (LinearLayout) convertView.findViewById(R.id.bg);

        // 하위 메뉴가 있는 그룹만 펼침/접힘 아이콘 표시
        if (sideMenuClass.SubSideMenuList != null && sideMenuClass.SubSideMenuList.size() > 0) {

            // The arrow reflects the state passed in: up while the group is expanded, down while
            // collapsed. Groups with a null or empty sub-list leave the img view as the layout
            // defines it.
            if(isExpanded) img.setImageResource(R.drawable.s2019_icon_up);
            else img.setImageResource(R.drawable.s2019_icon_down);
        }

        return convertView;

    }

    @Override
    public SubSideMenuClass getChild(int groupPosition, int childPosition) {
        return SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition);
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        viewHolder = new ViewHolder();
        // A new ViewHolder and row are built on every call. The holder is not attached to the
        // view, so it only groups the lookups for this call.
        convertView = inflater.inflate(R.layout.s2019_sub_sidemenu_item, null);

        viewHolder.info = (TextView) convertView.findViewById(R.id.info);
        viewHolder.info.setText(SideMenuList.get(groupPosition).SubSideMenuList.get(childPosition).info);

        Log.d("hgkim", "isLastChild : " + childPosition + " : " + isLastChild);

        viewHolder.margin = (LinearLayout) convertView.findViewById(R.id.margin);
        // Only the final child of a group shows the margin view, which spaces the open group from
        // the next group row; all other children hide it.
        if(isLastChild) viewHolder.margin.setVisibility(View.VISIBLE);
        else viewHolder.margin.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return SideMenuList.get(groupPosition).SubSideMenuList.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions. hasStableIds() returning true holds as long as SideMenuList is
        // not reordered while the list is displayed.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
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

    class ViewHolder {
        public TextView info;
        public LinearLayout margin;
    }

}
