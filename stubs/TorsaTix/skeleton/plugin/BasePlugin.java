/*
 * Stand-in for the TorsaTix plugin host's BasePlugin: only what TorsaTix.utility calls.
 * The real host fills each plugin's storage; here the constructor is handed the stored
 * JSON texts by key.
 */
package TorsaTix.skeleton.plugin;

import java.util.Map;

public class BasePlugin {

    private final Storage storage;

    public BasePlugin(Map<String, String> stored) {
        storage = new Storage(stored);
    }

    public Storage getStorage() {
        return storage;
    }

    public static class Storage {

        private final Map<String, String> stored;

        Storage(Map<String, String> stored) {
            this.stored = stored;
        }

        /**
         * The value stored under key, built from its JSON text as a T (JSONArray or
         * JSONObject), or null when nothing is stored there.
         */
        public <T> T fetchObject(String key, Class<T> type, boolean create) {
            String text = stored.get(key);
            if (text == null) {
                return null;
            }
            try {
                return type.getConstructor(String.class).newInstance(text);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read " + key + " as " + type.getName(), e);
            }
        }
    }
}
