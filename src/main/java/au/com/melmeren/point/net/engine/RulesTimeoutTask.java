package au.com.melmeren.point.net.engine;

class RulesTimeoutTask implements Runnable {
    final EvaluationEngine eng;
    RulesTimeoutTask(EvaluationEngine eng) {
        this.eng = eng;
    }

    @Override
    public void run() {
        if(eng.rulesTimeoutThread != null)
            eng.executor.remove(eng.rulesTimeoutThread);
        eng.onRulesError("Rules download timed out");
    }
}
