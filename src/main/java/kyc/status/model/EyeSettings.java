/*
 * Holds five float values, namely eye, rotation, tilt and a minimum and maximum up-down angle, and
 * formats them as one readable line.
 */
package kyc.status.model;

public class EyeSettings {
    public float eye;
    public float rotation;
    public float tilt;

    public float minUpDownAngle;
    public float maxUpDownAngle;

    public EyeSettings(float eye, float rotation, float tilt, float minUpDownAngle, float maxUpDownAngle){
        this.eye = eye;
        this.rotation = rotation;
        this.tilt = tilt;

        this.minUpDownAngle = minUpDownAngle;
        this.maxUpDownAngle = maxUpDownAngle;
    }

    /**
     * Only the exact lowercase string "ok" matches. A null status throws NullPointerException.
     */
    public final boolean matchesStatus(String status){
        return status.equals("ok");
    }

    @Override
    public String toString(){
        // Each %f prints six decimals, so 1.5f becomes 1.500000. The decimal separator follows the
        // default locale.
        return String.format("eye: %f, rotation: %f, tilt: %f, minUpDownAngle: %f, maxUpDownAngle: %f",
                eye, rotation, tilt, minUpDownAngle, maxUpDownAngle);
    }
}
