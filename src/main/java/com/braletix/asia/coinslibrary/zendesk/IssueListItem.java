package com.braletix.asia.coinslibrary.zendesk;

/**
 * An entry of the issue-type list (a CustomFieldOption). The list shows each entry's toString.
 */
public interface IssueListItem {
}
