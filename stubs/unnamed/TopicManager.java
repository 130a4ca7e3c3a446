// Stand-in for Firebase Cloud Messaging's topic subscriptions: keeps the set of subscribed topics.
package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TopicManager {
    static final TopicManager instance = new TopicManager();
    final Set<String> topics = new LinkedHashSet<>();

    public static TopicManager getInstance() {
        return instance;
    }

    public synchronized void subscribe(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribe(String topic) {
        topics.remove(topic);
    }

    /** The topics subscribed now (for tests). */
    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }
}
