/*
 * Stand-in for MATLAB with Simulink, written for this project's tests and example; not MathWorks
 * code. Its presence makes matlabcontrol hand out the local proxy, as inside MATLAB's JVM. It runs
 * each call on one MATLAB thread and answers the calls that the MoRe dialogs make from a small
 * in-memory model of blocks, which the tests and the example build through its static members.
 */
package com.mathworks.jmi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Matlab {

    private static final String DIALOGS = "mes.more.dialogs.";

    /** A command of the form fn('text'); with single quotes doubled inside the text. */
    private static final Pattern CALL_WITH_ONE_TEXT = Pattern.compile("\\s*([\\w.]+)\\('((?:[^']|'')*)'\\);?\\s*");

    private static final Executor MATLAB_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MATLAB");
        thread.setDaemon(true);
        NativeMatlab.matlabThread = thread;
        return thread;
    });

    /** Per block, by full path: its block type and, per inport, whether a line reaches it. */
    private static final Map<String, String> BLOCK_TYPES = new LinkedHashMap<>();
    private static final Map<String, boolean[]> INPORTS_WITH_LINE = new LinkedHashMap<>();
    private static final Set<String> SELECTED_BLOCKS = new HashSet<>();
    private static String currentBlock = "";
    private static String lastOpenedSystem;

    public static boolean isMatlabAvailable() {
        return true;
    }

    public static void whenMatlabIdle(Runnable runnable) {
        MATLAB_THREAD.execute(runnable);
    }

    public static synchronized Object mtFevalConsoleOutput(String functionName, Object[] args, int nargout) throws Exception {
        switch (functionName) {
            case "gcb":
                return currentBlock;
            case DIALOGS + "SelectBlockAndInportAndPortName.isExistingBlock":
                return new boolean[] { BLOCK_TYPES.containsKey(args[0]) };
            case DIALOGS + "SelectBlockAndInportAndPortName.getNumbersOfFreeInports":
                return numbersOfFreeInports(inportsWithLine((String) args[0]));
            case DIALOGS + "SelectBlockAndInportAndPortName.blockIsSubsystem":
                return new boolean[] { "SubSystem".equals(BLOCK_TYPES.get(args[0])) };
            case DIALOGS + "StraightenLines.oneBlockIsSelected":
                return new boolean[] { SELECTED_BLOCKS.size() == 1 };
            case "evalin":
                return evalin((String) args[1]);
            case "open_system":
                lastOpenedSystem = (String) args[0];
                System.out.println("open_system " + lastOpenedSystem);
                return null;
            default:
                throw new Exception("Undefined function '" + functionName + "'.");
        }
    }

    private static Object evalin(String command) throws Exception {
        Matcher call = CALL_WITH_ONE_TEXT.matcher(command);
        if (!call.matches())
            throw new Exception("Unsupported command: " + command);
        return mtFevalConsoleOutput(call.group(1), new Object[] { call.group(2).replace("''", "'") }, 0);
    }

    private static boolean[] inportsWithLine(String fullPathOfBlock) throws Exception {
        boolean[] inportsWithLine = INPORTS_WITH_LINE.get(fullPathOfBlock);
        if (inportsWithLine == null)
            throw new Exception("Invalid Simulink object name: '" + fullPathOfBlock + "'.");
        return inportsWithLine;
    }

    private static double[] numbersOfFreeInports(boolean[] inportsWithLine) {
        double[] numbersOfFreeInports = new double[inportsWithLine.length];
        int count = 0;
        for (int i = 0; i < inportsWithLine.length; i++) {
            if (!inportsWithLine[i])
                numbersOfFreeInports[count++] = i + 1;
        }
        return Arrays.copyOf(numbersOfFreeInports, count);
    }

    //
    // Building the model, for the tests and the example:
    //

    public static synchronized void addBlock(String fullPath, String blockType, int numberOfInports) {
        BLOCK_TYPES.put(fullPath, blockType);
        INPORTS_WITH_LINE.put(fullPath, new boolean[numberOfInports]);
    }

    /** Draws a line into inport inportNumber (from 1) of the block. */
    public static synchronized void addLine(String fullPathOfBlock, int inportNumber) {
        INPORTS_WITH_LINE.get(fullPathOfBlock)[inportNumber - 1] = true;
    }

    /** Makes the block the one that gcb returns. */
    public static synchronized void setCurrentBlock(String fullPath) {
        currentBlock = fullPath;
    }

    public static synchronized void selectBlock(String fullPath) {
        SELECTED_BLOCKS.add(fullPath);
    }

    public static synchronized String getLastOpenedSystem() {
        return lastOpenedSystem;
    }

    /** Empties the model, as a new MATLAB session. */
    public static synchronized void clear() {
        BLOCK_TYPES.clear();
        INPORTS_WITH_LINE.clear();
        SELECTED_BLOCKS.clear();
        currentBlock = "";
        lastOpenedSystem = null;
    }
}
