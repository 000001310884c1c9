package com.bralevio.api.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints the tree of thread groups and threads of this JVM to the log.
 */
public final class ThreadTree {

    private static final String INDENT = "  "; //$NON-NLS-1$

    private ThreadTree() {
    }

    /**
     * Prints the thread groups and their threads, indented by depth.
     * @param withStack true to print each thread's stack as well.
     */
    public static void print(boolean withStack) {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        // Climbs to the top group so that threads outside the caller's group are listed too.
        while (root.getParent() != null) {
            root = root.getParent();
        }
        // Holding the Log lock keeps lines from other threads out of the tree.
        synchronized (Log.class) {
            printGroup(root, "", withStack); //$NON-NLS-1$
        }
    }

    private static void printGroup(ThreadGroup grp, String indent, boolean withStack) {
        Log.message(Log.ITEM_STAR, indent + grp.getName());

        String inner = indent + INDENT;
        for (Thread th : getThreads(grp)) {
            Log.message(Log.ITEM_POINT, String.format("%s%s (id %d, %s%s, priority %d)", //$NON-NLS-1$
                inner, th.getName(), th.getId(), th.getState(),
                th.isDaemon() ? ", daemon" : "", th.getPriority())); //$NON-NLS-1$ //$NON-NLS-2$
            if (withStack) {
                for (StackTraceElement ste : th.getStackTrace()) {
                    Log.message(Log.ITEM_DATA, inner + INDENT + ste);
                }
            }
        }

        // enumerate drops what does not fit, so the array gets room for groups created after the
        // count. With false, only direct subgroups are returned; the recursion handles depth.
        ThreadGroup[] subs = new ThreadGroup[grp.activeGroupCount() + 4];
        int num = grp.enumerate(subs, false);
        for (int i = 0; i < num; i++) {
            printGroup(subs[i], inner, withStack);
        }
    }

    /** Returns the threads directly in the group. */
    private static List<Thread> getThreads(ThreadGroup grp) {
        // Same slack for threads started after activeCount; false limits the result to this
        // group's own threads.
        Thread[] ths = new Thread[grp.activeCount() + 8];
        int num = grp.enumerate(ths, false);
        List<Thread> ls = new ArrayList<Thread>();
        for (int i = 0; i < num; i++) {
            ls.add(ths[i]);
        }
        return ls;
    }
}
