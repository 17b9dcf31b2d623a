/*
 * Process-wide Application singleton: onCreate stores the instance, then builds the consent,
 * billing and ad managers and the settings object, and other code reaches them through
 * getInstance().
 */
package com.velradex.crazy.magic.photo.editor;

import android.app.Application;

import ads.AdManager;
import billing.BillingManager;
import consent.ConsentManager;
import consent.ConsentStatus;

public class CrazyMagicApplication extends Application {
    private static CrazyMagicApplication instance;
    private AdManager adManager;
    private ConsentManager consentManager;
    private BillingManager billingManager;
    private Settings settings;

    /**
     * Null until onCreate has run.
     */
    public static CrazyMagicApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the managers are built, so the instance exists while they are created, but
        // its getters return null for any manager not yet assigned.
        instance = this;
        consentManager = new ConsentManager();
        billingManager = new BillingManager();
        adManager = new AdManager();
        settings = new Settings();
    }

    public Settings getSettings() {
        return settings;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    public boolean isConsentRequired() {
        // Any status other than REQUIRED gives false.
        return consentManager.getConsentStatus() == ConsentStatus.REQUIRED;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public boolean isBillingReady() {
        return billingManager.isReady();
    }

    /** App-wide switches; ads stay on until a purchase removes them. */
    public class Settings {
        /**
         * Asks the billing manager on every call, so the answer follows the current purchase state
         * rather than a value fixed at creation.
         */
        public boolean isAdsEnabled() {
            return !billingManager.isAdsRemoved();
        }
    }
}
