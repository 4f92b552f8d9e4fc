package com.braletix.asia.coinslibrary.zendesk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One option of the help desk's issue-type ticket field. Main issues hold their sub-issues in
 * subOptions; the option names come as "main::sub" and value is the ticket field value.
 */
public class CustomFieldOption implements IssueListItem, Serializable {

    public String name;
    public String value;
    public List<CustomFieldOption> subOptions = new ArrayList<>();

    public CustomFieldOption() {
    }

    public CustomFieldOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The spinner and list adapters show the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
