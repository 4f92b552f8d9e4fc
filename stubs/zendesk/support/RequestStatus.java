// Stand-in for the Zendesk Support SDK's zendesk.support.RequestStatus (not served by Maven Central).
package zendesk.support;

public enum RequestStatus {
    New, Open, Pending, Hold, Solved, Closed
}
