// Stand-in for Firebase's DatabaseError.
package unnamed;

public class DatabaseFailure {
    private final String message;

    /**
     * Holds only a message, where Firebase's DatabaseError also has a code and details.
     */
    public DatabaseFailure(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
