// Stand-in for the app's consent manager (a consent SDK form). Here no consent is needed and ads
// may be requested; gatherConsent answers at once.
package consent;

import android.app.Activity;

public class ConsentManager {
    public interface OnConsentGatheredListener {
        void onConsentGathered(ConsentStatus status);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.NOT_REQUIRED;
    }

    public boolean canRequestAds() {
        return getConsentStatus() != ConsentStatus.REQUIRED;
    }

    public void gatherConsent(Activity activity, OnConsentGatheredListener listener) {
        listener.onConsentGathered(getConsentStatus());
    }
}
