/*
 * List adapter that shows one row per issue-type node, labelled with the node's key. The list
 * holds TreeNodeMarker values, but binding casts each one to TreeItem. Rows are recycled through a
 * ViewHolder tag.
 */
package app.helpcenter.issues.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.tree.TreeItem;
import app.tree.TreeNodeMarker;

import java.util.ArrayList;
import java.util.List;

public class IssueTypeAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Public backing list that callers fill; every element must be a TreeItem for getView to bind
     * it.
     */
    public List<TreeNodeMarker> issueTypes;

    public IssueTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        issueTypes = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return issueTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return  issueTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeMarker info = (TreeNodeMarker) getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_center_issue_type_item, null);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView)convertView.findViewById(R.id.name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Throws ClassCastException if an element is a TreeNodeMarker that is not a TreeItem.
        TreeItem treeItem = (TreeItem) info;
        // The label is the item's key, not its title.
        viewHolder.title.setText(treeItem.key);

        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
    }
}
