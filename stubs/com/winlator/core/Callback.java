// Replacement: the emulator's one-argument callback type.
package com.winlator.core;

public interface Callback<T> {
    void call(T value);
}
