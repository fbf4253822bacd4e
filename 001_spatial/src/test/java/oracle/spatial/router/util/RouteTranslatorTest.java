/*
 * Checks that English instructions are translated by pattern into other locales, left unchanged
 * when nothing matches or the locale has no patterns, and that findLocale looks up locales by
 * name.
 */
package oracle.spatial.router.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class RouteTranslatorTest {
    @Test
    void translate() throws Exception {
        assertEquals("Fahren Sie GERADEAUS weiter auf Highway 2",
            RouteTranslator.translate("Stay STRAIGHT to go onto Highway 2", RouteTranslator.GERMAN));
        assertEquals("Gire a la IZQUIERDA en Main Street",
            RouteTranslator.translate("Turn LEFT onto Main Street", RouteTranslator.SPANISH));
        // no pattern matches, or the language has none: unchanged
        assertEquals("Arrive", RouteTranslator.translate("Arrive", RouteTranslator.ITALIAN));
        assertEquals("Turn LEFT onto Main Street",
            RouteTranslator.translate("Turn LEFT onto Main Street", RouteTranslator.ENGLISH));

        // threads translating at once into a language not loaded yet (a new locale each round)
        Locale[] language = new Locale[1];
        int[] round = {0};
        // The barrier action runs once per round before any thread is released, so all four
        // threads translate into the same fresh locale es_R<n> at once.
        CyclicBarrier start = new CyclicBarrier(4, () -> language[0] = new Locale("es", "R" + round[0]++));
        Callable<String> task = () -> {
            String wrong = "";
            for (int i = 0; i < 2000; i++) {
                start.await();
                // Failures are gathered instead of thrown, so no thread leaves early and strands
                // the others at the barrier.
                try {
                    String s = RouteTranslator.translate("Continue on Main Street", language[0]);
                    // A new country code on es must still give the Spanish text.
                    if (!s.equals("Continúe por Main Street")) wrong += s + "; ";
                } catch (RuntimeException e) {
                    wrong += e + "; ";
                }
            }
            return wrong;
        };
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (Future<String> f : pool.invokeAll(Collections.nCopies(4, task))) assertEquals("", f.get());
        pool.shutdown();
    }

    @Test
    void findLocale() {
        // Names match ignoring case; an unknown name gives null.
        assertEquals(RouteTranslator.SPANISH, RouteTranslator.findLocale("sPaNiSh"));
        assertNull(RouteTranslator.findLocale("Dutch"));
    }
}
