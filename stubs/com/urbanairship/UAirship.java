// Stand-in for Urban Airship's UAirship (push service, not available here). It keeps the
// notification setting, tags and named user the app sets; no channel is registered, so there is
// no registration token. Nothing is sent anywhere.
package com.urbanairship;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * shared() returns the eager instance at once, while Airship's blocks until takeOff has finished;
 * tag edits reach the set only on apply().
 */
public class UAirship {
    private static final UAirship SHARED = new UAirship();

    private final PushManager pushManager = new PushManager();
    private final NamedUser namedUser = new NamedUser();

    public static UAirship shared() {
        return SHARED;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public static class PushManager {
        private volatile boolean userNotificationsEnabled;
        private final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<>());

        public void setUserNotificationsEnabled(boolean enabled) {
            userNotificationsEnabled = enabled;
        }

        public String getRegistrationToken() {
            return null;
        }

        public TagEditor editTags() {
            return new TagEditor(tags);
        }
    }

    public static class TagEditor {
        private final Set<String> tags;
        private final Set<String> toAdd = new LinkedHashSet<>();
        private final Set<String> toRemove = new LinkedHashSet<>();

        TagEditor(Set<String> tags) {
            this.tags = tags;
        }

        public TagEditor addTag(String tag) {
            toRemove.remove(tag);
            toAdd.add(tag);
            return this;
        }

        public TagEditor removeTag(String tag) {
            toAdd.remove(tag);
            toRemove.add(tag);
            return this;
        }

        public void apply() {
            tags.removeAll(toRemove);
            tags.addAll(toAdd);
        }
    }

    public static class NamedUser {
        private volatile String id;

        public void setId(String id) {
            this.id = id;
        }
    }
}
