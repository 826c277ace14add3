// Stand-in for Firebase Realtime Database: serves a JSON tree from a file. The system property
// "cloud.database.file" names it; by default stubs/cloud-database.json.
package unnamed;

public class CloudDatabase {
    private static final CloudDatabase INSTANCE = new CloudDatabase();

    public static CloudDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseRef getReference() {
        return new DatabaseRef(System.getProperty("cloud.database.file", "stubs/cloud-database.json"), "");
    }
}
