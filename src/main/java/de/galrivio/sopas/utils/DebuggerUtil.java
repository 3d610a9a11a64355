/*
 * Pauses the calling thread so a remote debugger can attach, but only when the JVM was started
 * with a JDWP agent argument; otherwise it prints the needed option and returns at once.
 */
package de.galrivio.sopas.utils;

import java.lang.management.ManagementFactory;

public class DebuggerUtil {

    private static final long REMOTE_DEBUGGER_ATTACH_TIMEOUT = 600000;  // in milliseconds

    public static void waitForRemoteDebugger() {

        System.out.println("Waiting for remote debugger");

        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-agentlib:jdwp=")) {
                System.out.println("VM debug arguments: " + arg);
                System.out.println("Waiting in Thread: " + Thread.currentThread().getName());

                long start, now;
                start = System.currentTimeMillis();
                // Waits a fixed span whether or not a debugger attaches: one-second sleeps, each
                // printing a dot, until 600000 ms (ten minutes) have passed; interruptions are
                // swallowed and the wait goes on.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        System.out.print(".");
                    } catch (InterruptedException e) {
                    }
                    now = System.currentTimeMillis();
                    if (now - start >= REMOTE_DEBUGGER_ATTACH_TIMEOUT) {
                        System.out.println("not attached");
                        break;
                    }
                }
                return;
            }
        }

        System.out.println("VM argument for remote debugging missing.");
        System.out
                .println("Use: -agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=8000");
    }
}
