package oracle.spatial.router.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RouteTranslatorTest {
    @Test
    void translate() {
        assertEquals("Fahren Sie GERADEAUS weiter auf Highway 2",
            RouteTranslator.translate("Stay STRAIGHT to go onto Highway 2", RouteTranslator.GERMAN));
        assertEquals("Gire a la IZQUIERDA en Main Street",
            RouteTranslator.translate("Turn LEFT onto Main Street", RouteTranslator.SPANISH));
        // no pattern matches, or the language has none: unchanged
        assertEquals("Arrive", RouteTranslator.translate("Arrive", RouteTranslator.ITALIAN));
        assertEquals("Turn LEFT onto Main Street",
            RouteTranslator.translate("Turn LEFT onto Main Street", RouteTranslator.ENGLISH));
    }

    @Test
    void findLocale() {
        assertEquals(RouteTranslator.SPANISH, RouteTranslator.findLocale("sPaNiSh"));
        assertNull(RouteTranslator.findLocale("Dutch"));
    }
}
