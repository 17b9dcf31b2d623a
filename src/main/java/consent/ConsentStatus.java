package consent;

/** Outcome of gathering the user's ad consent. */
public enum ConsentStatus {
    NOT_REQUIRED,
    REQUIRED,
    OBTAINED
}
