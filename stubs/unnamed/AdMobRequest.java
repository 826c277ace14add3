// Stand-in for the AdMob SDK's AdRequest.
package unnamed;

public class AdMobRequest {

    public static class Builder {
        public AdMobRequest build() {
            return new AdMobRequest();
        }
    }
}
