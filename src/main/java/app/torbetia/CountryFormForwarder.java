/*
 * Carries the claim fragment so CountryFormView's click handlers can cast their listener to this
 * type and call the fragment.
 */
package app.torbetia;

public class CountryFormForwarder implements CountryFormView.CountryFormListener {
    public final ReceiveClaimFragment receiveFragment;

    public CountryFormForwarder(ReceiveClaimFragment receiveClaimFragment) {
        receiveFragment = receiveClaimFragment;
    }
}
