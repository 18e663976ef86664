// Stand-in for the Corona engine's com.ansca.corona.CoronaRuntimeTask (a host, not rebuilt here).
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
