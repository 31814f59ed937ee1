/*
 * Holds one static, mutable int default, databaseVersion, for the engine package.
 */
package au.com.melmeren.point.net.engine;

class EngineDefaults {

    static int databaseVersion = 4;

    //default constructor
    EngineDefaults(){}
}
