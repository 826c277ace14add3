// Stand-in for Firebase's DatabaseReference: a path in the JSON tree that CloudDatabase serves.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseRef {
    private final String file;
    private final String path;

    DatabaseRef(String file, String path) {
        this.file = file;
        this.path = path;
    }

    public DatabaseRef child(String name) {
        // Unlike Firebase, the name is not checked for characters a path may not contain.
        return new DatabaseRef(file, path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Reads the file and answers once on the main looper: onDataChange with the value at this
     * path, or onCancelled when the file cannot be read or parsed.
     */
    public ValueListener addValueListener(final ValueListener listener) {
        Runnable answer;
        try {
            Object value = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String name : path.split("/")) {
                if (!name.isEmpty()) {
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
                }
            }
            final Snapshot snapshot = new Snapshot(value);
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            };
        } catch (final Exception e) {
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(new DatabaseFailure(e.toString()));
                }
            };
        }
        // Posts a single answer, where Firebase's listener stays attached and fires again on each
        // change.
        new Handler(Looper.getMainLooper()).post(answer);
        return listener;
    }
}
