/*
 * Checks the reference counting of TypefaceCache's static typefaces map. The first typeface
 * retained under a key is kept even when a different one is retained under the same key again. The
 * entry then lasts until the releases match the retains.
 */
package app.typeface;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypefaceCacheTest {

    @Test
    public void typefaceStaysCachedUntilEveryRetainIsReleased() {
        // Clears the shared static map first so that state from other tests cannot carry over; a
        // release on the empty cache has to pass without throwing.
        TypefaceCache.typefaces = null;
        TypefaceCache.releaseTypeface(7);

        Typeface typeface = Typeface.create("serif", Typeface.BOLD);
        TypefaceCache.retainTypeface(7, typeface);
        TypefaceCache.retainTypeface(7, Typeface.DEFAULT);

        TypefaceCache.releaseTypeface(7);
        assertNotNull(TypefaceCache.typefaces.get(7));
        assertSame(typeface, TypefaceCache.typefaces.get(7).typeface);

        TypefaceCache.releaseTypeface(7);
        assertNull(TypefaceCache.typefaces.get(7));
    }
}
