package au.com.melmeren.point.net.engine;

/**
 * Default implementation for handling crash exceptions: reports are sent when a network is
 * available and stored locally otherwise.
 *
 * @hide
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final CrashReporter crashReporter;

    CrashHandler(CrashReporter crashReporter) {
        this.crashReporter = crashReporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Out-of-memory errors are never reported, since building the report would allocate more
        // memory.
        if (!(throwable instanceof OutOfMemoryError) && crashReporter.isSdkCrash(throwable)) {
            String report = crashReporter.buildStackTrace(throwable);

            if (crashReporter.isNetworkAvailable()) {
                new CheckinUploadThread(crashReporter.context, null, report).start();
            } else {
                crashReporter.persistReport(report);
            }

        }

        // Every crash is always passed on to the previous handler after reporting.
        crashReporter.defaultHandler.uncaughtException(thread, throwable);
    }
}
