/*
 * Plain holder pairing a Typeface with its reference count; no logic.
 */
package app.typeface;

import android.graphics.Typeface;

/**
 * 缓存项：一个Typeface及其引用次数
 */
public class TypefaceEntry {
    public Typeface typeface;
    public int refCount;
}
