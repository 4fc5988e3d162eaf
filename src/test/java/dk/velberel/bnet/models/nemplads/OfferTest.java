/*
 * Builds an Offer from one JSON object and checks each getter. The well-formed AvailableFromDate
 * gives a date, while the unparsable AvailableToDate gives null rather than an exception.
 */
package dk.velberel.bnet.models.nemplads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An offer from the NemPlads search, read from the backend's JSON as SearchResultFragment reads it. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    @Test
    public void readsAnOfferFromItsJson() throws Exception {
        Offer offer = new Offer(new JSONObject("{\"InstitutionObjectid\":42,\"InstitutionName\":\"Solsikken\","
                + "\"AvailableFromDate\":\"2026-08-01T00:00:00\",\"AvailableToDate\":\"garbage\","
                + "\"DistanceFromChildInKilometers\":1.5,\"DistanceCalculated\":true,\"Address\":\"Vej 1\"}"));

        assertEquals(42, offer.getInstitutionObjectId());
        assertEquals("Solsikken", offer.getInstitutionName());
        // A delta of 0.0 requires exactly 1.5, since the value comes straight from the JSON
        // number.
        assertEquals(1.5, offer.getDistanceFromChildHomeInKilometers(), 0.0);
        assertTrue(offer.isDistanceCalculated());
        assertEquals("Vej 1", offer.getAddress());
        assertTrue(offer.getAvailableFromDate() != null);
        // "garbage" cannot be parsed as a date, so the getter returns null and the constructor did
        // not throw.
        assertNull(offer.getAvailableToDate());
    }
}
