package listener;

/** Told whether the exit page's app list could be fetched. */
public interface ExitAdListener {
    void onLoaded();

    void onFailed();
}
