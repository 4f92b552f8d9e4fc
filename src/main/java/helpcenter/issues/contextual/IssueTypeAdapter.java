/*
 * Backs a list with a public list of TreeItems, showing each item's key in a row and reusing
 * recycled rows through a ViewHolder kept in the view's tag. The list starts empty, so nothing is
 * shown until issues is filled.
 */
package helpcenter.issues.contextual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

public class IssueTypeAdapter extends BaseAdapter
{
    public LayoutInflater inflater;
    public List<TreeItem> issues;

    public IssueTypeAdapter( Context context )
    {
        inflater = LayoutInflater.from( context );
        issues = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        return issues.size();
    }

    @Override
    public Object getItem( int position )
    {
        return issues.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView( int position, View view, ViewGroup viewGroup )
    {
        Object item = issues.get( position );

        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; a recycled view's tag must be
        // the ViewHolder set here.
        if ( view == null )
        {
            view = inflater.inflate( R.layout.help_center_issue_type_item, null );
            holder = new ViewHolder();

            holder.nameView = (TextView) view.findViewById( R.id.name );
            view.setTag( holder );
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameView.setText( ( (TreeItem) item ).key );


        return view;
    }


    public static class ViewHolder
    {
        public TextView nameView;
    }
}
