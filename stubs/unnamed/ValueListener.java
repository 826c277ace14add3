// Stand-in for Firebase's ValueEventListener.
package unnamed;

public interface ValueListener {
    void onDataChange(Snapshot snapshot);

    void onCancelled(DatabaseFailure error);
}
