/*
 * Shared base for the step-order rules. Subclasses supply a fixed step order and the next/previous
 * decisions, and getAdjacentDocument moves through that order by an offset. Subclasses read the
 * optional profile field to decide skips.
 */
package app.document.rules;

import app.verification.KycVerification;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public abstract class DocumentRuleBase {

    public KycVerification profile;

    public DocumentRuleBase() {}

    public abstract String getPreviousDocument(String currentDocument, String documentType);

    public abstract String getNextDocument(String currentDocument, String documentType, String cedulaAvailability);

    public abstract String[] getDocumentOrder();

    // Steps through the document order by the given offset, clamped to the first and last entries.
    public String getAdjacentDocument(String currentDocument, int index) {
        String[] documentOrder = getDocumentOrder();
        List<String> documentList = new LinkedList<>(Arrays.asList(documentOrder));
        int documentIndex = documentList.indexOf(currentDocument);

        // A step not in the order gives index -1, to which the offset is added. For example, an
        // unknown step with +1 gives index 0, the first step, and with +2 gives the second step.
        documentIndex += index;
        if (documentIndex >= documentOrder.length) {
            documentIndex = documentOrder.length - 1;
        } else if (documentIndex <= 0) {
            documentIndex = 0;
        }
        return documentList.get(documentIndex);
    }

    public abstract boolean isSkipped(String currentDocument, String cedulaAvailability);

}
