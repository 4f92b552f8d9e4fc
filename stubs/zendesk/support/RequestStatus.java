// Stand-in for the Zendesk Support SDK's zendesk.support.RequestStatus (not served by Maven Central):
// a request's status, named in the help desk's answers in lower case.
package zendesk.support;

import com.google.gson.annotations.SerializedName;

public enum RequestStatus {
    @SerializedName("new") New,
    @SerializedName("open") Open,
    @SerializedName("pending") Pending,
    @SerializedName("hold") Hold,
    @SerializedName("solved") Solved,
    @SerializedName("closed") Closed
}
