/* Stand-in for the module's C++ bridge: an empty library, so that System.loadLibrary finds it on the JVM. */
