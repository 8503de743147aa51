package com.galtebex.venueapplibrary;

import com.galtebex.venueserver.VenueServerStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** L4 error path: without the server's language list the default list asset is used, filtered the same way. */
public class LanguageFallbackTest extends VenueTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void defaultData() {
        System.clearProperty("VENUE_SERVER_DATA");
    }

    @Test
    public void defaultListWhenTheServerHasNone() throws Exception {
        Path data = Paths.get("stubs/venue-server/data");
        Path copy = tmp.getRoot().toPath();
        try (Stream<Path> files = Files.walk(data)) {
            files.filter(p -> !p.startsWith(data.resolve("www/50303"))).forEach(p -> {
                try {
                    Files.copy(p, copy.resolve(data.relativize(p).toString()));
                } catch (IOException e) {
                    if (!Files.isDirectory(p)) throw new UncheckedIOException(e);
                }
            });
        }
        System.setProperty("VENUE_SERVER_DATA", copy.toString());
        VenueServerStub.start();
        connect("10.241.14.20");
        waitFor("default language list", () -> LanguageListTest.englishFrench().equals(venue.getIcsSupportedLanguageList()));
    }
}
