package app.main.presentation.kyc.address.rules;

import app.document.rules.DocumentRuleBase;

/**
 * Step rules of the KYC refresher: the user first reviews the current and the permanent address
 * already on file, then gives a proof of address as in the normal flow.
 */
public class InheritanceDocumentRules extends DocumentRuleBase {

    @Override
    public String getNextDocument(String currentDocument, String documentType, String cedulaAvailability) {
        if (isSkipped(currentDocument, cedulaAvailability)) {
            return "none";
        }
        // The address steps come first and need no document type.
        if (currentDocument.equals("current_address") || currentDocument.equals("permanent_address")) {
            return getAdjacentDocument(currentDocument, 1);
        }
        if (documentType == null) {
            return "select_document";
        }
        // "upload_document" (3) +2 lands on "name_document" (5); only "barangay" visits "upload_cedula".
        if (currentDocument.equals("upload_document") && !documentType.equals("barangay")) {
            return getAdjacentDocument(currentDocument, 2);
        }
        return getAdjacentDocument(currentDocument, 1);
    }

    @Override
    public String getPreviousDocument(String currentDocument, String documentType) {
        if (currentDocument.equals(getDocumentOrder()[0])) {
            return "none";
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
