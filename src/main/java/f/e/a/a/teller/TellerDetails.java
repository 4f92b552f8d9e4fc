/*
 * A serializable type whose setters accept a teller's name, coordinates, contact fields,
 * description, last-active text, rating, feedback count and response time in seconds.
 */
package f.e.a.a.teller;

import java.io.Serializable;

public class TellerDetails implements Serializable {
    public void setTellerName(String text) {}

    public void setLatitude(double v) {}

    public void setLongitude(double v) {}

    public void setPhoneNumber(String text) {}

    public void setFacebookId(String text) {}

    public void setDescription(String text) {}

    public void setLastActive(String text) {}

    public void setRating(double rating) {}

    public void setFeedbackCount(int count) {}

    public void setResponseTime(long seconds) {}
}
