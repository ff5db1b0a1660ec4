package com.renvovan.wubbi.cbp;

/**
 * A {@link Segment} describing a condition.
 * It is global, has no parameters and is always finished.
 */
public class Condition extends Segment {

    /**
     * Creates a new Condition
     *
     * @param from index of the starting line of this segment
     * @param to   index of the ending line of this segment
     */
    public Condition(int from, int to) {
        // The line range is handed to Segment unchanged.
        super(from, to);
    }

    /**
     * Returns an empty array as a condition has no parameters
     *
     * @return an empty array
     */
    @Override
    public EString[] getParameters() {
        // A new zero-length array each call, never null.
        return new EString[0];
    }

    /**
     * A condition is always finished.
     *
     * @return true
     */
    @Override
    public boolean finished() {
        // Finished unconditionally, whatever the line range.
        return true;
    }

    /**
     * @return false, as this is not a function
     */
    @Override
    public boolean isFunction() {
        return false;
    }

    /**
     * @return true, as this is called globally
     */
    @Override
    public boolean isGlobal() {
        return true;
    }

    /**
     * @return false, as this is not a function
     */
    @Override
    public boolean hasParameters() {
        return false;
    }

    /**
     * @return false, as this is not a loop
     */
    @Override
    public boolean isLoop() {
        return false;
    }

    /**
     * @return true, as this is a conditional object
     */
    @Override
    public boolean isCondition() {
        return true;
    }
}
