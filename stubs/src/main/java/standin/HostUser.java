// Stand-in host (not the real Atlassian host): part of the small program that loads and serves the plug-in.
package standin;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserProfile;

/**
 * A user of the host; the user key is the user name.
 */
class HostUser implements UserProfile, ConfluenceUser {

    private final String name;

    HostUser(String name) {
        this.name = name;
    }

    @Override
    public UserKey getUserKey() {
        return new UserKey(name);
    }

    @Override
    public UserKey getKey() {
        return getUserKey();
    }

    @Override
    public String getUsername() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }
}
