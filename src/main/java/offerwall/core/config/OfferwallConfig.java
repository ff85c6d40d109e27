/*
 * A single shared instance, made when the class loads, holds the offer-wall settings in public
 * fields that callers set directly. Getters exist for five of the fields and return them
 * unchanged. Gender pairs each constant with a lowercase text value.
 */
package offerwall.core.config;

/**
 * Settings the offer-wall screen reads; optional values stay null, and null ones are not sent.
 */
public class OfferwallConfig {

    private static final OfferwallConfig INSTANCE = new OfferwallConfig();

    public String apiKey;
    public String userId;
    public String subId2;
    public String advertisingId;
    /**
     * An Integer rather than an int, so an unset age stays null instead of 0.
     */
    public Integer age;
    public Gender gender;
    public String locale;

    public static OfferwallConfig getInstance() {
        return INSTANCE;
    }

    public String getSubId2() {
        return subId2;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public Integer getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }

    public String getLocale() {
        return locale;
    }

    public enum Gender {
        MALE("male"), FEMALE("female");

        /**
         * The lowercase text for this gender, kept apart from the constant's name.
         */
        public final String value;

        Gender(String value) {
            this.value = value;
        }
    }
}
