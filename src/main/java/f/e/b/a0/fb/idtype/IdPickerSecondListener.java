/*
 * Selection callback with the same behaviour as the first one. It passes the chosen identity's
 * type and its own picker to IdPicker.selectIdType.
 */
package f.e.b.a0.fb.idtype;

import com.braletix.coinsapp.views.viewtools.idpicker.IdPicker;

import app.verification.Identity;

public class IdPickerSecondListener implements IdTypeAdapter.OnIdTypeSelectedListener {

    public final IdPicker picker;

    public IdPickerSecondListener(IdPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onIdTypeSelected(Identity identity) {
        IdPicker.selectIdType(picker, identity.type);
    }

}
