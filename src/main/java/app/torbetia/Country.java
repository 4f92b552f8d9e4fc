package app.torbetia;

/**
 * A country that Western Union transfers can be sent from, with the optional links to its branch
 * list and to its online transfer page.
 */
public class Country {

    public final String code;
    public final String name;
    public final String seeBranchesLink;
    public final String transferOnlineLink;

    public Country(String code, String name, String seeBranchesLink, String transferOnlineLink) {
        this.code = code;
        this.name = name;
        this.seeBranchesLink = seeBranchesLink;
        this.transferOnlineLink = transferOnlineLink;
    }

    public boolean hasSeeBranchesLink() {
        return seeBranchesLink != null && !seeBranchesLink.isEmpty();
    }

    public boolean hasTransferOnlineLink() {
        return transferOnlineLink != null && !transferOnlineLink.isEmpty();
    }
}
