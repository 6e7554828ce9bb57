// Stand-in for mediarouter-v7's MediaRouteSelector (support 28.0.0's mediarouter is not served):
// the control categories a route must support, which are not kept, as no route is ever found here.
package android.support.v7.media;

public final class MediaRouteSelector {
    public static final class Builder {
        public Builder addControlCategory(String category) {
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector();
        }
    }
}
