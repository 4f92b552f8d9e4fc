// Stand-in for the Zendesk Support SDK's zendesk.support.UploadResponse (not served by Maven Central).
package zendesk.support;

public class UploadResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
