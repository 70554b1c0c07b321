/*
 * Keeps a per-hash reference count of Typeface objects in a lazily created static SparseArray.
 * retainTypeface adds an entry or raises its count, and releaseTypeface lowers the count and drops
 * the entry at zero. Both methods lock on the class.
 */
package app.typeface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * 字体缓存类
 * Typeface缓存：维护Typeface的引用次数
 */

public class TypefaceCache {
    public static Paint paint;
    public static int glyphHeight;
    public static int glyphWidth;
    public static boolean ready;
    public static Bitmap bitmap;
    public static Canvas canvas;
    public static int[] codes;

    public static SparseArray<TypefaceEntry> typefaces;


    public static synchronized void releaseTypeface(int hash) {
        TypefaceEntry entry = typefaces == null ? null : typefaces.get(hash);
        if (entry == null) {
            return;
        }
        entry.refCount--;
        // An entry leaves the map exactly when its count returns to zero; an unknown hash was
        // already ignored above.
        if (entry.refCount == 0) {
            typefaces.remove(hash);
        }
    }

    public static synchronized void retainTypeface(int hash, Typeface typeface) {
        if (hash == 0 || typeface == null) {
            return;
        }
        if (typefaces == null) {
            typefaces = new SparseArray<>();
        }

        // A hash that is already present only gains a count; the typeface passed now is not
        // stored.
        TypefaceEntry entry = typefaces.get(hash);
        if (entry == null) {
            entry = new TypefaceEntry();
            entry.typeface = typeface;
            entry.refCount++;
            typefaces.put(hash, entry);
        } else {
            entry.refCount++;
        }
    }
}
