/*
 * Deletes the language port's folder from a copy of the server data and then connects as display
 * 10.241.14.20. It waits for the supported language list to equal the same English and French map
 * that LanguageListTest expects from the server.
 */
package com.galtebex.venueapplibrary;

import com.galtebex.venueserver.VenueServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** L4 error path: without the server's language list the default list asset is used, filtered the same way. */
public class LanguageFallbackTest extends VenueTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void defaultListWhenTheServerHasNone() throws Exception {
        Path languagePort = serverDataCopy(tmp.getRoot().toPath()).resolve("www/50303");
        try (Stream<Path> files = Files.walk(languagePort)) {
            // Reverse order deletes files before their folders, because Files.delete fails on a
            // directory that is not empty.
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
        VenueServerStub.start();
        connect("10.241.14.20");
        waitFor("default language list", () -> LanguageListTest.englishFrench().equals(venue.getIcsSupportedLanguageList()));
    }
}
