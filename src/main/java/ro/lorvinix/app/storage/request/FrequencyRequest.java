/*
 * Holds action "changeFreq", a PIN defaulting to empty and freq defaulting to "always".
 */
package ro.lorvinix.app.storage.request;

public final class FrequencyRequest {
        public String action = "changeFreq";
        public String pin = "";
        public String freq = "always";
}
