// Stand-in: the emulator's key=value settings set, passed through to VKD3DConfigDialog.f.
package com.winlator.core;

public class KeyValueSet {
}
