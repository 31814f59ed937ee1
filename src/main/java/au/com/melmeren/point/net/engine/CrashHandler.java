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
                // The report is sent before the crash is handed on, as the default handler ends the process.
                Thread upload = new CheckinUploadThread(crashReporter.context, null, report);
                upload.start();
                try {
                    upload.join(10000);
                } catch (InterruptedException e) {
                    // hand the crash on at once
                }
            } else {
                crashReporter.persistReport(report);
            }

        }

        // Every crash is always passed on to the previous handler after reporting.
        crashReporter.defaultHandler.uncaughtException(thread, throwable);
    }
}
