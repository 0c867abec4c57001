/*
 * Stand-in for MATLAB with Simulink, written for this project's tests and example; not MathWorks
 * code. It tells matlabcontrol whether the calling thread is MATLAB's own thread.
 */
package com.mathworks.jmi;

public class NativeMatlab {

    /** Set by Matlab when it starts its one MATLAB thread. */
    static volatile Thread matlabThread;

    public static boolean nativeIsMatlabThread() {
        return Thread.currentThread() == matlabThread;
    }
}
