package au.com.melmeren.point.net.engine;

class EngineDefaults {

    /**
     * Shared mutable default used by the engine.
     */
    static int defaultLimit = 4;

    //default constructor
    EngineDefaults(){}
}
