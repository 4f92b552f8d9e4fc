// Stand-in for the Zendesk Support SDK's zendesk.support.User (not served by Maven Central): an
// article's author.
package zendesk.support;

public class User {
    private String name;

    public String getName() {
        return name;
    }
}
