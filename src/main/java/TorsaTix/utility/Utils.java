package TorsaTix.utility;

import TorsaTix.skeleton.plugin.BasePlugin;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "CollectorPlugin_Utils";

    //实现命令行执行方法
    public static void exec(String sCmd) {

        String sArgs[];

        // Going through "sh -c" lets the shell handle pipes, redirection and quoting inside sCmd.
        // The process is started but not waited on, and its output is never read.
        sArgs = new String[3];
        sArgs[0] = "sh";
        sArgs[1] = "-c";
        //组合命令行，调用的是参数
        sArgs[2] = sCmd;

            try {
                Runtime.getRuntime().exec(sArgs);                             //执行命令

            } catch (IOException e) {
                // A failure to start is only logged; the caller gets no signal.
                Log.e(TAG,e.getMessage(), e);

            }

    }
    /**
     * Get json array from storage, could be null
     *
     * @param plugin plugin instance
     * @param key    key
     * @return JSONArray current value
     */
    public static JSONArray getJsonArray(BasePlugin plugin, String key) {
        // Null when the key has no stored value.
        return plugin.getStorage().fetchObject(key, JSONArray.class, true);
    }

    /**
     * Get json object by key, could be null
     *
     * @param plugin plugin instance
     * @param key    key
     * @return JSONObject current value
     */
    public static JSONObject getJsonObject(BasePlugin plugin, String key) {
        return plugin.getStorage().fetchObject(key, JSONObject.class, true);
    }

    /**
     * Get json array by key, if key doesn't exist, new one will be returned
     *
     * @param plugin plugin instance
     * @param key    key
     * @return JSONArray current value
     */
    public static JSONArray optJsonArray(BasePlugin plugin, String key) {
        // The new empty array is returned without being written back to storage.
        JSONArray jsonArray = getJsonArray(plugin, key);
        return jsonArray == null ? new JSONArray() : jsonArray;
    }

    /**
     * Get json object by key, will return new JSONObject if key don't exist
     *
     * @param plugin plugin instance
     * @param key    key
     * @return JSONObject current value
     */
    public static JSONObject optJsonObject(BasePlugin plugin, String key) {
        JSONObject jsonObject = getJsonObject(plugin, key);
        return jsonObject == null ? new JSONObject() : jsonObject;
    }

}
