/*
 * Decides which step of the address verification flow comes before or after the current one, using
 * a fixed order that starts at document selection. Most moves are one step. A non-"barangay"
 * document jumps over the cedula upload, and a complete profile also jumps over the permanent
 * address step.
 */
package app.document.rules;

public class AddressDocumentRules extends DocumentRuleBase {

    @Override
    public String getNextDocument(String currentDocument, String documentType, String cedulaAvailability) {
        // Finishing the supporting document ends the flow with "none". So does finishing the name
        // document when the cedula availability is "yes".
        if (isSkipped(currentDocument, cedulaAvailability)) {
            return "none";
        }
        if (documentType == null) {
            return "select_document";
        }
        // With a complete profile the permanent address step is jumped over.
        boolean showSkip = profile != null && !profile.hasMissingFields();
        // Example: from current_address (index 2), with a complete profile and a "bank" document,
        // +3 lands on name_document (index 5), passing permanent_address and upload_cedula.
        if (showSkip && currentDocument.equals("current_address") && !documentType.equals("barangay")) {
            return getAdjacentDocument(currentDocument, 3);
        } else if (currentDocument.equals("permanent_address") && !documentType.equals("barangay")) {
            return getAdjacentDocument(currentDocument, 2);
        }
        return getAdjacentDocument(currentDocument, 1);
    }

    @Override
    public String getPreviousDocument(String currentDocument, String documentType) {
        String[] documentOrder = getDocumentOrder();
        if (currentDocument.equals(documentOrder[0])) {
            return "none";
        }
        boolean showSkip = profile != null && !profile.hasMissingFields();
        if (currentDocument.equals("name_document") && documentType != null && !documentType.equals("barangay")) {
            // Mirrors the forward jumps: from name_document (index 5), -3 returns current_address
            // and -2 returns permanent_address.
            return getAdjacentDocument(currentDocument, showSkip ? -3 : -2);
        }
        return getAdjacentDocument(currentDocument, -1);
    }

    @Override
    public String[] getDocumentOrder() {
        return new String[] {
                "select_document",
                "upload_document",
                "current_address",
                "permanent_address",
                "upload_cedula",
                "name_document",
                "upload_supporting_document"
        };
    }

    @Override
    public boolean isSkipped(String currentDocument, String cedulaAvailability) {
        return currentDocument.equals("upload_supporting_document")
                || currentDocument.equals("name_document") && cedulaAvailability != null && cedulaAvailability.equals("yes");
    }

}
