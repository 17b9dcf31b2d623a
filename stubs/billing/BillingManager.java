// Stand-in for the app's billing manager (a store purchase that removes ads). There is no store
// here: the client is ready at once and the purchase is not owned, so ads stay enabled. Only a
// test's own call to setAdsRemoved(true) changes that.
package billing;

public class BillingManager {
    private boolean adsRemoved;

    public boolean isReady() {
        return true;
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    public void setAdsRemoved(boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
    }
}
