package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertTrue;

import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** L4: the supported language list is fetched and filtered by the cabin's list (completion 313); the file DB starts. */
public class LanguageListTest extends VenueTestBase {

    /**
     * Builds a new map on each call, so neither this test nor LanguageFallbackTest shares one
     * instance.
     */
    static Map<String, String> englishFrench() {
        Map<String, String> expected = new HashMap<>();
        expected.put("english", "en");
        expected.put("french", "fr");
        return expected;
    }

    @Test
    public void languageListFetchedAndFileDbStarted() throws Exception {
        VenueServerStub.start();
        connect("10.241.14.20");
        // Map equality requires the same keys and values, so an extra or missing language keeps
        // the wait going.
        waitFor("language list", () -> englishFrench().equals(venue.getIcsSupportedLanguageList()));
        waitFor("file DB connected", () -> FileDBManager.getInstance().isConnectionActive());
        assertTrue(venue.getIcsSupportedLanguageList().containsValue("fr"));
    }
}
