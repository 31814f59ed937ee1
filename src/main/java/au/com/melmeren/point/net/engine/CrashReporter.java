package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Singleton interface to encapsulate and handle process crashes.
 *
 * @hide
 */
final class CrashReporter {

    Thread.UncaughtExceptionHandler defaultHandler;
    private Thread.UncaughtExceptionHandler handler;
    /**
     * Application context
     */
    final Context context;

    /**
     * Singleton
     */
    private static CrashReporter instance;

    /**
     * Constructor
     *
     * @param context
     *            Application context
     */
    private CrashReporter(Context context) {
        this.context = context;
    }


    /**
     * Retrieve singleton instance
     *
     * @param context
     *				Application Context
     * @return Crash reporter singleton
     */
    static CrashReporter getInstance(Context context) {
        // Lazy singleton, not synchronised; later contexts are ignored.
        if (instance == null) {
            instance = new CrashReporter(context);
        }

        return instance;
    }

    /**
     * Default implementation, attempt to persist the report locally
     *
     * @param report
     *            Crash report string
     */
    void persistReport(String report) {
       try {
            // The report is stored with a type value of 1.
            LocalDatabase.getInstance(context).saveDatalog(report, 1);
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network availability check
     *
     * @return Boolean	Returns true if network is available, false if not
     */
    final boolean isNetworkAvailable() {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }

    /**
     * Scan throwable contents and discriminate third-party library faults
     *
     * @param throwable
     *            Throwable to be analysed
     * @return Boolean	Returns true if the provided throwable is SDK specific
     */
    boolean isSdkCrash(Throwable throwable) {
        final StackTraceElement[] stack;
        boolean bdCheck = false;

        // When a cause exists, only the cause's stack is scanned, not the outer one.
        if (throwable.getCause() != null) {
            stack = throwable.getCause().getStackTrace();
            for (StackTraceElement s : stack) {
                // Substring match on the class name, so any class whose name contains the package
                // prefix counts.
                if (s.getClassName().contains("au.com.melmeren")) {
                    bdCheck = true;
                }
            }
        } else {
            StackTraceElement[] ste = throwable.getStackTrace();
            for (StackTraceElement s : ste) {
                if (s.getClassName().contains("au.com.melmeren")) {
                    bdCheck = true;
                }
            }
        }

        return bdCheck;
    }

    /**
     * Build an exception string useful for machine analysis
     *
     * @param throwable
     *            Throwable to be encapsulated
     * @return Exception summary
     */
    final String buildStackTrace(Throwable throwable) {
        final StringBuilder report = new StringBuilder();
        report.append(throwable.toString());

        final String separator = System.getProperty("line.separator");
        report.append(separator);

        final StackTraceElement[] throwableStack = throwable.getStackTrace();
        // Only the top throwable's frames are written; causes are not included.
        for (final StackTraceElement stackE : throwableStack) {
            report.append(stackE);
            report.append(separator);
        }

        return report.toString();
    }

    /**
     * The supplied handler is kept for delegation; it must not be null, because CrashHandler
     * always forwards to it.
     */
    void install(Thread.UncaughtExceptionHandler handler) {
        // On a later start in the same process the default is already this reporter's handler;
        // keeping it as the one to delegate to would make the handler call itself.
        if (handler instanceof CrashHandler) {
            return;
        }
        defaultHandler = handler;

        this.handler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(this.handler);
    }
}
