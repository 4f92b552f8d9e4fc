/*
 * Receives the issue tree loaded for ReportIssueHelper, picks the top-level issue to report under
 * and opens the report screen through the helper. With an issue name it matches a top-level key.
 * Without one it looks for the top-level item having a child whose value equals the helper's tag.
 */
package helpcenter.issues.report;

import android.text.TextUtils;

import app.tree.TreeCallbacks;
import app.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

public class IssueListCallback implements TreeCallbacks.TreeEventListener
{
    public final ReportIssueHelper helper;

    public IssueListCallback( ReportIssueHelper helper )
    {
        this.helper = helper;
    }

    @Override
    public void onChildrenChanged( List<TreeItem> treeItems )
    {
        // Success is reported as soon as the tree arrives, even when nothing matches, since a
        // placeholder is used below.
        helper.listener.onFinish();
        helper.listener.onSuccess();
        List<TreeItem> listedIssues = new ArrayList<>();
        TreeItem parent = null;
        // For example, with an empty name and tag "x", the first top-level item with a child
        // valued "x" is chosen.
        if (TextUtils.isEmpty( helper.issueName))
        {
            // Find the issue that has a sub-issue with the given tag
            if (!TextUtils.isEmpty(helper.issueTag) && treeItems != null && treeItems.size() > 0)
            {
                // The outer condition ends the scan after the first candidate that matched; the
                // inner break ends its child scan.
                for ( int i = 0; parent == null && i < treeItems.size(); i++ )
                {
                    TreeItem candidate = treeItems.get( i );
                    for ( TreeItem item : candidate.children )
                    {
                        // issueTag is non-empty here, so a null child value simply fails to match.
                        if ( helper.issueTag.equals(item.value) )
                        {
                            parent = candidate;
                            break;
                        }
                    }
                }
            }

        }
        else
        {
            if ( treeItems != null && treeItems.size() > 0 )
            {
                for ( int i = 0; parent == null && i < treeItems.size(); i++ )
                {
                    // The first top-level item whose key equals the name wins.
                    if ( helper.issueName.equals( treeItems.get( i ).key ) )
                    {
                        parent = treeItems.get( i );
                    }
                }
            }

        }
        // With no match, a placeholder is used, keyed by issueName or by the tag when issueName is
        // null or empty.
        if ( parent == null )
        {
            parent = new TreeItem();
            if (TextUtils.isEmpty(helper.issueName))
                parent.key = helper.issueTag;
            else
                parent.key = helper.issueName;
        }
        // The tag is passed as the sub-issue whichever branch chose the parent, and the
        // description and transaction pass through unchanged.
        helper.startReportIssueActivity( parent, helper.issueTag, helper.description, helper.transaction );
    }

    @Override
    public void onTitleChanged( String message )
    {
        if ( helper.listener != null )
        {
            helper.listener.onFinish();
            helper.listener.onError( message );
        }
    }
}
