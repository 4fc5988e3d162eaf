package dk.velberel.bnet.models.cloudmessaging;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;

/**
 * The data of a push message; keys the app does not know are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudMessage {
    public CloudMessageType CloudMessageType;
    /**
     * Arrives as a JSON string and is turned into a Receiver by fromJson.
     */
    public Receiver CloudMessageReceiver;
    public Date EventTimeStart;
    public Date EventTimeEnd;

    /**
     * The child the message is about.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Receiver {
        public int Id;
        public String Name;

        /**
         * In a push payload every value is a string, so the receiver comes as JSON text.
         */
        @JsonCreator
        public static Receiver fromJson(String json) throws IOException {
            // Unknown keys inside this text are skipped as well, since Receiver ignores them.
            return new ObjectMapper().readValue(json, Receiver.class);
        }
    }
}
