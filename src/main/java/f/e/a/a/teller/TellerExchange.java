/*
 * Pairs an exchange id with a TellerDetails created by the constructor.
 */
package f.e.a.a.teller;

import java.io.Serializable;

public class TellerExchange implements Serializable {
    public String id;
    public TellerDetails details;

    public TellerExchange() {
        details = new TellerDetails();
    }
}
