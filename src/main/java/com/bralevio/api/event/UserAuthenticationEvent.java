package com.bralevio.api.event;

/**
 * A peer asks for a user name and password. A listener answers with {@link #setAuthInfo} or
 * {@link #setCancelled}; the raiser reads the answer after firing the event, or waits for it with
 * {@link #waitForAnswer} when a listener answers later on another thread.
 */
public class UserAuthenticationEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    private final String peerNodeName;
    private String userName;
    private String password = null;
    private boolean cancelled = false;
    private boolean answered = false;

    /**
     * @param peerNodeName the node that asks.
     * @param defaultUserName the user name offered in the dialog; may be null.
     */
    public UserAuthenticationEvent(String peerNodeName, String defaultUserName) {
        // EventObject rejects a null source, so a null peer name becomes an empty source;
        // getPeerNodeName still returns null.
        super(peerNodeName == null ? "" : peerNodeName); //$NON-NLS-1$
        this.peerNodeName = peerNodeName;
        this.userName = defaultUserName;
    }

    public String getPeerNodeName() {
        return peerNodeName;
    }

    /** Returns the default user name, or the entered one after {@link #setAuthInfo}. */
    public synchronized String getUserName() {
        return userName;
    }

    /** Returns the entered password; null before {@link #setAuthInfo}. */
    public synchronized String getPassword() {
        return password;
    }

    /** Answers with the entered user name and password. */
    public synchronized void setAuthInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
        // Clears a cancel given earlier, so the last answer wins.
        this.cancelled = false;
        this.answered = true;
        // Wakes every thread waiting in waitForAnswer.
        notifyAll();
    }

    /** Answers that the user declined (true). */
    public synchronized void setCancelled(boolean cancelled) {
        // Any call, even with false, counts as an answer and ends waitForAnswer.
        this.cancelled = cancelled;
        this.answered = true;
        notifyAll();
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Waits until a listener has answered.
     * @param timeoutMs the longest wait in ms; 0 waits without limit.
     * @return true when answered, false on time-out.
     * @throws InterruptedException if the thread is interrupted while waiting.
     */
    public synchronized boolean waitForAnswer(long timeoutMs) throws InterruptedException {
        // The deadline is fixed once, so early wake-ups wait only the rest: 5000 ms asked, woken
        // after 2000, waits 3000 more.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!answered) {
            // Zero or a negative time-out waits until an answer comes.
            if (timeoutMs <= 0) {
                wait();
            } else {
                long rest = end - System.currentTimeMillis();
                if (rest <= 0) {
                    break;
                }
                wait(rest);
            }
        }
        return answered;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + peerNodeName; //$NON-NLS-1$
    }
}
