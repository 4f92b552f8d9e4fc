/*
 * Orders the ID verification flow, which starts with the current and permanent address steps
 * before document selection and upload. The address steps always advance by one. After
 * upload_document, a non-"barangay" type skips upload_cedula, and going back from name_document
 * skips it the same way. A null document type ends the flow with "none" instead of advancing.
 */
package app.document.rules;

public class IdDocumentRules extends DocumentRuleBase {

    @Override
    public String getNextDocument(String currentDocument, String documentType, String cedulaAvailability) {
        if (isSkipped(currentDocument, cedulaAvailability)) {
            return "none";
        }
        if (currentDocument.equals("current_address")
                || currentDocument.equals("permanent_address")) {
            return getAdjacentDocument(currentDocument, 1);
        }
        if (documentType == null) {
            return "none";
        }
        if (currentDocument.equals("upload_document") && !documentType.equals("barangay")) {
            // Example: upload_document is index 3, so +2 gives name_document at index 5, passing
            // upload_cedula.
            return getAdjacentDocument(currentDocument, 2);
        }
        return getAdjacentDocument(currentDocument, 1);
    }

    @Override
    public String getPreviousDocument(String currentDocument, String documentType) {
        String[] documentOrder = getDocumentOrder();
        // current_address is first, so going back from it returns "none" instead of clamping to
        // itself.
        if (currentDocument.equals(documentOrder[0])) {
            return "none";
        }
        if (currentDocument.equals("permanent_address")) {
            return getAdjacentDocument(currentDocument, -1);
        }
        if (currentDocument.equals("name_document") && documentType != null && !documentType.equals("barangay")) {
            return getAdjacentDocument(currentDocument, -2);
        }
        return getAdjacentDocument(currentDocument, -1);
    }

    @Override
    public String[] getDocumentOrder() {
        return new String[] {
                "current_address",
                "permanent_address",
                "select_document",
                "upload_document",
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
