/*
 * Catalogues the identity documents offered for verification and builds ordered maps from document
 * id to Identity. supportedDocuments lists the candidate ids. excludedDocuments, and optionally
 * minorDocuments, are subtracted from that list, and buildDocumentMap turns the remaining ids into
 * Identity objects through getDocumentType, keeping the array order. getDocumentType holds the
 * display label and sample image paths for each id, and getSampleUrl prefixes a fixed base path to
 * a file name.
 */
package app.auth;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.verification.Identity;

public class DocumentTypes {

    /**
     * The order here is the order of the built maps. Every id in this array has a case in
     * getDocumentType, so maps built from it never hold null values; a new id needs a case there
     * as well, or it maps to null.
     */
    public static final String[] supportedDocuments = {
        "passport",
        "drivers_license",
        "ssn",
        "prc",
        "gsis_ecard",
        "postal",
        "umid",
        "nbi",
        "alien",
        "afp",
        "ncwdp",
        "integration_bar",
        "owwa",
        "seaman",
        "student",
        "dswd_certificate",
        "bureau_of_fire_protection",
        "integrated_bar",
        "pnp",
        "police_card",
        "police_certificate",
        "prc_2019"
    };
    /**
     * Removed only when getDocumentMap(true) is called; both ids also appear in
     * supportedDocuments.
     */
    public static final String[] minorDocuments = {
        "dswd_certificate",
        "student",
    };
    /**
     * Every id here is also in supportedDocuments, so both getDocumentMap variants drop all eight
     * of them: 22 supported minus 8 leaves 14.
     */
    public static final String[] excludedDocuments = {
        "umid",
        "drivers_license",
        "prc",
        "prc_2019",
        "nbi",
        "postal",
        "police_certificate",
        "police_card"
    };

    static {
        // lists built here are never read
        String[] allDocuments = {
                "passport",
                "drivers_license",
                "tin",
                "ssn",
                "prc",
                "gsis_ecard",
                "personal_identification",
                "postal",
                "voter",
                "umid",
                "nbi",
                "alien",
                "afp",
                "ncwdp",
                "dswd",
                "hdmf",
                "integration_bar",
                "ofw",
                "owwa",
                "police",
                "seaman",
                "senior",
                "student",
                "dswd_certificate",
                "bureau_of_fire_protection",
                "integrated_bar",
                "philhealth",
                "pnp",
                "police_card",
                "police_certificate",
                "prc_2019"
        };
        String[] passportOnly = {"passport"};
    }

    /**
     * Switching on a null idType throws NullPointerException, and an unknown id returns null.
     * Three constructor shapes appear: five arguments (tin, dswd and others), seven with one
     * sample URL, and eight where a second URL, whose file name carries _back, follows the first.
     */
    public static Identity getDocumentType(String idType) {
        switch (idType) {
            case "passport":
                return new Identity(idType, "Passport", false, getSampleUrl("passport.jpg"), true, true, true);
            case "drivers_license":
                return new Identity(idType, "Driver's License", true, getSampleUrl("drivers_license.jpg"), getSampleUrl("drivers_license_back.png"), true, true, true);
            case "tin":
                // tin and personal_identification pass null where the others pass a sample URL.
                return new Identity(idType, "Tax Identification Number", false, null, false);
            case "ssn":
                return new Identity(idType, "SSS Card", false, getSampleUrl("ssn.jpg"), false, true, false);
            case "prc":
                return new Identity(idType, "Professional Regulation Commission (PRC) ID issued before Dec 2019", true, getSampleUrl("prc.jpg"), getSampleUrl("prc_back.jpg"), true, true, true);
            case "prc_2019":
                return new Identity(idType, "PRC ID issued after Dec 2019 & Supporting Document", true, getSampleUrl("prc_2019.jpg"), getSampleUrl("prc_2019_back.jpg"), true, true, true);
            case "gsis_ecard":
                return new Identity(idType, "GSIS e-Card Plus2", false, getSampleUrl("gsis_ecard.jpg"), true, true, false);
            case "personal_identification":
                return new Identity(idType, "Personal Identification", false, null, false);
            case "postal":
                return new Identity(idType, "Postal ID", false, getSampleUrl("postal.jpg"), true, true, false);
            case "voter":
                return new Identity(idType, "Voter's ID", false, getSampleUrl("voter.jpg"), false, true, false);
            case "umid":
                return new Identity(idType, "Unified Multi-Purpose ID", false, getSampleUrl("umid.jpg"), false, true, false);
            case "nbi":
                return new Identity(idType, "NBI Clearance & Three (3) Specimen Signatures", false, getSampleUrl("nbi.jpg"), true, true, true);
            case "afp":
                return new Identity(idType, "AFP ID", true, getSampleUrl("afp.jpg"), getSampleUrl("afp_back.jpg"), false, true, false);
            case "ncwdp":
                return new Identity(idType, "NCWDP Certificate", true, getSampleUrl("ncwdp.jpg"), getSampleUrl("ncwdp_back.png"), true, true, false);
            case "dswd":
                return new Identity(idType, "DSWD Certification", true, getSampleUrl("dswd.jpg"), true);
            case "hdmf":
                return new Identity(idType, "HDMF ID", false, getSampleUrl("hdmf.jpg"), false);
            case "integration_bar":
                return new Identity(idType, "IBP ID", false, getSampleUrl("integration_bar.jpg"), false, true, false);
            case "ofw":
                return new Identity(idType, "OFW ID", true, getSampleUrl("ofw.jpg"), getSampleUrl("ofw_back.jpg"), false, true, true);
            case "owwa":
                return new Identity(idType, "OWWA ID", true, getSampleUrl("owwa.jpg"), getSampleUrl("owwa_back.jpg"), false, true, true);
            case "police":
                return new Identity(idType, "Police Clearance Certificate", false, getSampleUrl("police.jpg"), false, true, true);
            case "seaman":
                return new Identity(idType, "Seaman's Book", false, getSampleUrl("seaman.jpg"), true, true, true);
            case "senior":
                return new Identity(idType, "Senior Citizen Card", false, getSampleUrl("senior.jpg"), false);
            case "student":
                return new Identity(idType, "Valid School ID (Only for users aged 14-17)", true, getSampleUrl("student.jpg"), getSampleUrl("student_back.jpg"), false, true, false);
            case "dswd_certificate":
                return new Identity(idType, "DSWD Certification (Only for users aged 14-17)", true, getSampleUrl("dswd_certificate.jpg"), getSampleUrl("dswd_certificate_back.jpg"), false, true, false);
            case "alien":
                return new Identity(idType, "Alien Certificate of Registration", true, getSampleUrl("alien.png"), getSampleUrl("alien_back.jpg"), true, true, true);
            case "bureau_of_fire_protection":
                return new Identity(idType, "Bureau of Fire Protection ID", true, getSampleUrl("bureau_of_fire_protection.png"), getSampleUrl("bureau_of_fire_protection_back.jpg"), true, true, false);
            case "integrated_bar":
                return new Identity(idType, "Integrated Bar of the Philippines ID", true, getSampleUrl("integrated_bar.png"), getSampleUrl("integrated_bar_back.jpg"), true, true, false);
            case "philhealth":
                return new Identity(idType, "PhilHealth ID (PVC Only)", false, getSampleUrl("philhealth.png"), false);
            case "pnp":
                return new Identity(idType, "Philippine National Police ID", true, getSampleUrl("pnp.png"), getSampleUrl("pnp_back.jpg"), true, true, false);
            case "police_card":
                return new Identity(idType, "Police Clearance Card", true, getSampleUrl("police_card.jpg"), getSampleUrl("police_card_back.jpg"), true, true, true);
            case "police_certificate":
                return new Identity(idType, "Police Clearance Certificate", false, getSampleUrl("police_certificate.jpg"), true, true, true);
            default:
                return null;
        }
    }

    /**
     * Plain concatenation with no encoding, so passport.jpg becomes the base path followed by
     * passport.jpg; file names must already be usable in a URL.
     */
    public static String getSampleUrl(String fileName) {
        return "https://cdn.exchange.example/app-assets/samples/ph/" + fileName;
    }

    /**
     * LinkedList.removeAll drops every occurrence and leaves the rest in place, so the result
     * follows supportedDocuments: passport, ssn, gsis_ecard, alien, afp, ncwdp, integration_bar,
     * owwa, seaman, student, dswd_certificate, bureau_of_fire_protection, integrated_bar, pnp.
     */
    public static LinkedHashMap<String, Identity> getDocumentMap() {
        // Copied into a LinkedList because the list from Arrays.asList has a fixed size, and
        // removeAll on it would throw UnsupportedOperationException.
        List<String> out = new LinkedList<>(Arrays.asList(supportedDocuments));
        out.removeAll(Arrays.asList(excludedDocuments));
        return buildDocumentMap(out.toArray(new String[out.size()]));
    }

    /**
     * With excludeMinors true, student and dswd_certificate are also removed, leaving 12 entries;
     * false gives the same 14 as the no-argument version.
     */
    public static LinkedHashMap<String, Identity> getDocumentMap(boolean excludeMinors) {
        List<String> out = new LinkedList<>(Arrays.asList(supportedDocuments));
        out.removeAll(Arrays.asList(excludedDocuments));
        if (excludeMinors) {
            out.removeAll(Arrays.asList(minorDocuments));
        }
        return buildDocumentMap(out.toArray(new String[out.size()]));
    }

    /**
     * Insertion order is the order of idTypes. A repeated id keeps its first position and takes
     * the later value, and an id without a case in getDocumentType is stored with a null value
     * rather than skipped.
     */
    public static LinkedHashMap<String, Identity> buildDocumentMap(String[] idTypes) {
        LinkedHashMap<String, Identity> idMap = new LinkedHashMap<>();
        for (String idType : idTypes) {
            idMap.put(idType, getDocumentType(idType));
        }
        return idMap;
    }
}
