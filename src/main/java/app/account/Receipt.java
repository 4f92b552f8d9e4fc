/*
 * Plain serializable record of a code, a label, a detail and a count.
 */
package app.account;

import java.io.Serializable;

public class Receipt implements Serializable {

    public String code;
    public String label;
    public String detail;
    public int count;
}
