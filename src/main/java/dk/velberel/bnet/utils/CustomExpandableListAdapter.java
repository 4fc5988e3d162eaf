package dk.velberel.bnet.utils;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * FAQ list: each subject opens to its answer. filterData keeps the subjects whose subject or
 * answer contains the query, ignoring case.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    public Context context;
    public List<String> allSubjects;
    public List<String> subjects;
    public HashMap<String, Spanned> answers;

    public CustomExpandableListAdapter(Context context, List<String> subjects, HashMap<String, Spanned> answers) {
        this.context = context;
        this.allSubjects = subjects;
        this.subjects = new ArrayList<>(subjects);
        this.answers = answers;
    }

    public void filterData(String query) {
        String lowerQuery = query.toLowerCase();
        subjects = new ArrayList<>();
        for (String subject : allSubjects) {
            if (subject.toLowerCase().contains(lowerQuery) || answers.get(subject).toString().toLowerCase().contains(lowerQuery)) {
                subjects.add(subject);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return subjects.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subjects.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answers.get(subjects.get(groupPosition));
    }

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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) convertView).setMovementMethod(LinkMovementMethod.getInstance());
        }
        ((TextView) convertView).setText((Spanned) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
