// Stand-in for the Zendesk Support SDK's zendesk.support.User (not served by Maven Central): a help
// desk user, such as an article's author.
package zendesk.support;

public class User {
    private Long id;
    private String name;
    private boolean agent;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAgent() {
        return agent;
    }
}
