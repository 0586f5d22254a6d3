/*
 * Feeds an expandable list from a list of Parent entries, each holding its own list of Child
 * entries. Group rows show a parent's date and points, and child rows show a child's time, points,
 * details and a coloured status square. Every position is resolved by indexing pList first and
 * then that parent's child list, and row ids come from the objects' hash codes. Rows are inflated
 * only when the list passes no recycled view, so every field of a reused row is set again on each
 * call.
 */
package com.ralvarix.earning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvarix.R;
import com.ralvarix.utils.Utils;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {


    LayoutInflater inflater;
    List<Child> cList;
    List<Parent> pList;
    private Context context;

    public ExpandableAdapter(Context context, List<Parent> pList) {
        this.context = context;
        this.pList = pList;

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        // The group position picks the Parent and the child position indexes that parent's child
        // list, so an out-of-range position throws from List.get.
        return pList.get(groupPosition).getChildList().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosititon) {
        Child child = pList.get(groupPosition).getChildList().get(childPosititon);
        // The id is the child's hashCode, not its position in the list.
        return child.hashCode();
    }

    // Inflates and fills a child row
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Child child = (Child) getChild(groupPosition, childPosition);
        // A new row is inflated only when there is no recycled view; otherwise the passed view is
        // refilled below.
        if (convertView == null) {
            inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_item, parent, false);
        }

        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvpoints = (TextView) convertView.findViewById(R.id.tv_points);
        TextView tvDetails = (TextView) convertView.findViewById(R.id.tv_detail);
        ImageView imgStatus = (ImageView) convertView.findViewById(R.id.img_status);


        tvTime.setText(child.getTime());
        tvpoints.setText(child.getPoints());
        tvDetails.setText(child.getDetails());



        // Matching ignores case, so "Green" or "GREEN" both pick the green square.
        if(child.getStatus().equalsIgnoreCase("green"))
        {
            imgStatus.setImageResource(R.drawable.green_square);
        }
        else if(child.getStatus().equalsIgnoreCase("red"))
        {
            imgStatus.setImageResource(R.drawable.red_square);
        }
        else if(child.getStatus().equalsIgnoreCase("yellow"))
        {
            imgStatus.setImageResource(R.drawable.yellow_square);
        }
        else
        {
            // Any other status clears the image, so a recycled row does not keep the square of the
            // child it showed before.
            imgStatus.setImageDrawable(null);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = pList.get(groupPosition).getChildList().size();
        // Logs the count each time the list asks for it.
        Utils.printValue("Child for group [",groupPosition+"] is ["+size+"]");
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return pList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return pList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        Parent group = pList.get(groupPosition);

        return group.hashCode();
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    // Inflates and fills a parent row
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Group rows are inflated with no parent root, unlike child rows.
            convertView = inflater.inflate(R.layout.parent_item, null);
        }




        TextView tvRecent = (TextView) convertView.findViewById(R.id.tv_recent);
        TextView tvPoints = (TextView) convertView.findViewById(R.id.tv_points);

        Parent cat = pList.get(groupPosition);
        tvRecent.setText(cat.getDate());
        tvPoints.setText(cat.getPoints());

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;


    }

}
