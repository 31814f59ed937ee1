/*
 * Ends an overdue rules download: drops the queued request if it has not begun, then reports a
 * timeout error to the engine.
 */
package au.com.melmeren.point.net.engine;

class RulesTimeoutTask implements Runnable {
    final EvaluationEngine eng;
    RulesTimeoutTask(EvaluationEngine eng) {
        this.eng = eng;
    }

    @Override
    public void run() {
        if(eng.rulesRequest != null)
            eng.executor.remove(eng.rulesRequest);
        eng.onRulesError("Rules download timed out");
    }
}
