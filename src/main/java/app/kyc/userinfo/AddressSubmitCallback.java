/*
 * Carries the AddressPresenter and Profile handed to completeBasicUserInfo. It implements
 * Callbacks.Marker and declares no behavior of its own.
 */
package app.kyc.userinfo;

import app.network.callback.Callbacks;
import app.verification.Profile;

public class AddressSubmitCallback implements Callbacks.Marker {

    public final AddressPresenter presenter;
    public final Profile profile;

    public AddressSubmitCallback(AddressPresenter presenter, Profile profile) {
        this.presenter = presenter;
        this.profile = profile;
    }

}
