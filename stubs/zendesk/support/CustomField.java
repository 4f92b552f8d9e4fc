// Stand-in for the Zendesk Support SDK's zendesk.support.CustomField (not served by Maven Central): a
// ticket field's id and the value the request sets on it.
package zendesk.support;

public class CustomField {
    private final Long id;
    private final Object value;

    public CustomField(Long id, Object value) {
        this.id = id;
        this.value = value;
    }
}
