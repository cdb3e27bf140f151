/* Stand-in for android-saripaar 1.x's rule (com.mobsandgeeks.saripaar.Rule), which no registry serves. */
package com.mobsandgeeks.saripaar;

/** A check on a view, with the message to show when it fails. */
public abstract class Rule<T> {

    private final String failureMessage;

    protected Rule(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    public abstract boolean isValid(T view);

    public String getFailureMessage() {
        return failureMessage;
    }
}
