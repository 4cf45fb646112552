/*
 * Feeds an ExpandableListView with questions and answers. groups holds the question texts in
 * display order, and children maps each question text to its list of answers. Both fields and
 * activity are public and set from outside, and they must be assigned before the list asks for
 * rows. Group rows inflate item_question and child rows inflate item_answer, reusing convertView
 * when one is supplied.
 */
package app.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FaqListAdapter extends BaseExpandableListAdapter {

    public FaqActivity activity;
    /**
     * Keyed by the group text itself, so two groups with the same text share one answer list, and
     * a group with no entry makes getChildrenCount and getChild throw NullPointerException.
     */
    public HashMap<String, List<String>> children;
    public ArrayList<String> groups;

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, as getGroupId and getChildId show, so they shift whenever the
        // lists change; returning false tells the list not to rely on them.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView,
                             ViewGroup parent) {
        String expandedListText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the layout parameters declared on the item
            // layout's root element.
            convertView = layoutInflater.inflate(R.layout.item_answer, null);
        }
        TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
        expandedListTextView.setText(expandedListText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_question, null);
        }
        TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
        listTitleTextView.setText(listTitle);
        return convertView;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position within its group, so children of different groups share ids;
        // for example, the first answer of every group has id 0.
        return childPosition;
    }
}
