/*
 * An IOException subclass whose only constructor passes its message to the parent.
 */
package net.internal.stream;

import java.io.IOException;

/**
 * 读取数据源失败
 */
public class SourceException extends IOException {
    public SourceException(String message) {
        super(message);
    }
}
