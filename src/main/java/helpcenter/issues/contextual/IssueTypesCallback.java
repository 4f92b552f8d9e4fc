/*
 * Feeds the loaded tree's top-level items into the issue types activity's adapter. Both callbacks
 * first dismiss the activity's loading dialog when one exists. A null list shows a "Connection
 * Error" message bar at the bottom, and onTitleChanged defers to the activity's showLoadError.
 */
package helpcenter.issues.contextual;

import android.view.Gravity;

import app.tree.TreeCallbacks;
import app.tree.TreeItem;
import app.tree.TreeNodeMarker;
import com.messagebar.widget.MessageBar;

import com.braletix.coinsapp.helpcenter.issues.listing.IssueTypesActivity;

import java.util.ArrayList;
import java.util.List;

public class IssueTypesCallback implements TreeCallbacks.TreeEventListener
{
    public final IssueTypesActivity activity;

    public IssueTypesCallback( IssueTypesActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onChildrenChanged( List<TreeItem> treeItems )
    {
        if ( activity.loadingDialog != null )
        {
            activity.loadingDialog.dismiss();
        }
        if ( treeItems != null )
        {
            // Copied into a list of TreeNodeMarker, the adapter's element type, and swapped in
            // whole; an empty tree therefore clears the adapter.
            ArrayList<TreeNodeMarker> types = new ArrayList<>();
            for ( TreeItem item : treeItems )
            {
                types.add( item );
            }
            activity.issueAdapter.issueTypes = types;
            activity.issueAdapter.notifyDataSetChanged();
        }
        else
        {
            // A null list leaves the adapter untouched, so types from an earlier load stay on
            // screen.
            MessageBar errorAlertBuilder = MessageBar.make( activity, "Connection Error", MessageBar.DEFAULT_STYLE );
            errorAlertBuilder.setGravity( Gravity.BOTTOM );
            errorAlertBuilder.show();
        }
    }

    @Override
    public void onTitleChanged( String message )
    {
        if ( activity.loadingDialog != null )
        {
            activity.loadingDialog.dismiss();
        }
        activity.showLoadError();
    }
}
