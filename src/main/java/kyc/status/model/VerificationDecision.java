/*
 * Bundles an IntPair, EyeSettings, a log buffer and a status string, and turns the status into a
 * decision word.
 */
package kyc.status.model;

public class VerificationDecision {
    public StringBuilder log;
    public IntPair pair;
    public EyeSettings settings;
    public String status;

    public VerificationDecision(IntPair pair, EyeSettings settings){
        this.status = "";
        this.pair = pair;
        this.settings = settings;
        this.log = new StringBuilder();
    }

    /**
     * "ok" gives approved and "validation_error" gives error. Any other status, including the
     * initial empty string, gives rejected, and a null status makes the switch throw
     * NullPointerException.
     */
    public String getDecision(){
        String decision;
        switch(status){
            case "ok": decision = "approved"; break;

            case "validation_error": decision = "error"; break;

            default: decision = "rejected";
        }

        return decision;
    }
}
