// Stand-in for the desugar runtime (code the Android build tools add when they desugar try-with-resources;
// no registry serves it): prints a throwable's stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
