/*
 * Eases one field of a UiPainter toward a target on each advance call, chosen by mode: 0 x, 1 y, 2
 * width, 3 height. For x and y a second target can be given: the field first reaches
 * currentTarget, then moves on to targetValue. state records whether the field moved since arrival
 * was last reported. advance returns true once per arrival, and also when a waitTicks countdown
 * reaches zero; isPending says whether motion is still under way.
 */
package app.game;

public final class Stepper {
    private UiPainter owner;

    private byte mode;

    private byte state;

    public int waitTicks;

    public boolean finished;

    private int currentTarget;

    private int targetValue;

    private int remainder;

    private int delta;

    public Stepper(UiPainter owner, byte mode, int targetValue) {

        this.owner = owner;

        this.mode = mode;

        this.targetValue = targetValue;

        this.currentTarget = targetValue;

    }

    public Stepper(UiPainter owner, byte mode, int intermediateValue, int targetValue) {

        this.owner = owner;

        this.mode = mode;

        this.currentTarget = intermediateValue;

        this.targetValue = targetValue;

    }

    public final void reset(int newTarget) {

        // reset only retargets and clears the carried fraction; it does not move the field.
        state = 0;

        delta = 0;

        remainder = 0;

        currentTarget = newTarget;

        targetValue = newTarget;

    }

    // moves a quarter of the distance per step, keeping a 4-bit fractional remainder
    public final boolean advance() {

        // While waitTicks is above zero, movement continues. Only the call that brings it to zero
        // returns true at once without moving.
        if (waitTicks > 0) {

            waitTicks--;

            if (waitTicks == 0) {

                state = 0;

                return true;

            }

        }

        switch (mode) {

            case 0: {

                int cur = owner.x;

                if (cur != currentTarget) {

                    // The gap times 4 plus the carried remainder is divided by 16, moving a
                    // quarter of the gap in whole units and carrying the sixteenths. From 0 toward
                    // 10: 40 >> 4 moves 2 and keeps 8, then 32 + 8 = 40 moves 2 again. For
                    // negative gaps the shift rounds down and the mask keeps the remainder in 0 to
                    // 15, so the field never passes the target.
                    int dist = delta = currentTarget - cur << 2;

                    dist += remainder;

                    owner.x = (short) (cur + (dist >> 4));

                    remainder = dist & 0xF;

                    state = 1;

                    break;

                }

                // A targetValue of 0 means no second stage, so a second stage cannot aim at 0.
                if (targetValue != 0 && targetValue != currentTarget) {

                    currentTarget = targetValue;

                    break;

                }

                // state becomes 2 only if the field moved since the last report. A field already
                // at its target from the start never returns true from here.
                if (state > 0) {

                    state = 2;

                    break;

                }

                break;

            }

            case 1: {

                int cur = owner.y;

                if (cur != currentTarget) {

                    int dist = delta = currentTarget - cur << 2;

                    dist += remainder;

                    owner.y = (short) (cur + (dist >> 4));

                    remainder = dist & 0xF;

                    state = 1;

                    break;

                }

                if (targetValue != 0 && targetValue != currentTarget) {

                    currentTarget = targetValue;

                    break;

                }

                if (state > 0) {

                    state = 2;

                    break;

                }

                break;

            }

            case 2: {

                int cur = owner.width;

                if (cur != currentTarget) {

                    int dist = delta = currentTarget - cur << 2;

                    dist += remainder;

                    owner.width = (short) (cur + (dist >> 4));

                    remainder = dist & 0xF;

                    state = 1;

                    break;

                }

                if (state > 0) {

                    state = 2;

                    break;

                }

                break;

            }

            case 3: {

                int cur = owner.height;

                if (cur != currentTarget) {

                    int dist = delta = currentTarget - cur << 2;

                    dist += remainder;

                    owner.height = (short) (cur + (dist >> 4));

                    remainder = dist & 0xF;

                    state = 1;

                    break;

                }

                if (state > 0) {

                    state = 2;

                    break;

                }

                break;

            }

        }

        // Putting state back to 0 makes each arrival report a one-time event.
        if (state == 2) {

            state = 0;

            return true;

        }

        return false;

    }

    public final boolean isPending() {

        switch (mode) {

            case 0:

                if (owner.x != currentTarget)
                    return true;

                break;

            case 1:

                if (owner.y != currentTarget)
                    return true;

                break;

            case 2:

                if (owner.width != currentTarget)
                    return true;

                break;

            case 3:

                if (owner.height != currentTarget)
                    return true;

                break;

        }

        // Between stages, and on the call after the last move, state is still 1. This stays true
        // until advance has reported arrival.
        return state == 1;

    }

}
