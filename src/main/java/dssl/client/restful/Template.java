/*
 * Layout template held in memory: a name, a pattern and an ordered map from position keys to
 * channel ids. Settings assigns the local id through the package-private setter. copy() yields a
 * full duplicate including that id, while copyTo moves only the content onto another template.
 */
package dssl.client.restful;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A grid of cells: a pattern (the layout's name) and the channel at each position, keyed
 * "<pattern>_<n>" from 1, in insertion order. A new template has local id -1 until Settings adds
 * it.
 */
public class Template {

    static final String DEFAULT_PATTERN = "template_one";

    private int localId = -1;
    private String name = "";
    private String pattern = DEFAULT_PATTERN;
    /**
     * LinkedHashMap keeps positions in the order they were first added, and replacing a key's
     * value leaves its place unchanged. getChannels hands out this same map, so changes made
     * through it change the template.
     */
    private final LinkedHashMap<String, ChannelId> channels = new LinkedHashMap<>();

    public Template() {
    }

    public int getLocalId() {
        return localId;
    }

    void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public Map<String, ChannelId> getChannels() {
        return channels;
    }

    /**
     * Empties the positions; id, name and pattern stay.
     */
    public void clear() {
        channels.clear();
    }

    /**
     * An existing position only gets its value replaced, so this may be called while iterating.
     */
    public void addChannelToPosition(String positionKey, ChannelId id) {
        channels.put(positionKey, id);
    }

    /**
     * Copies name, pattern and positions onto target, which keeps its own id.
     */
    public void copyTo(Template target) {
        target.name = name;
        target.pattern = pattern;
        target.channels.clear();
        target.channels.putAll(channels);
    }

    Template copy() {
        Template copy = new Template();
        copyTo(copy);
        // Set after copyTo because copyTo leaves the target's id alone.
        copy.localId = localId;
        return copy;
    }
}
