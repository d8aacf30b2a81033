/*
 * Event classes for EventBus: IndexEvent carries a tab index, while BackEvent and CloseEvent carry
 * nothing, and their class alone chooses the subscribers.
 */
package com.jallelor.modou.event;

/** The events posted through EventBus. */
public class EventMessages {

    /** A tab was selected: 0 home, 1 quan, 2 release, 3 messages, 4 my info. */
    public static class IndexEvent {
        private final int index;

        public IndexEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Returns the same value as getIndex.
         */
        public int getType() {
            return index;
        }
    }

    public static class BackEvent {
    }

    public static class CloseEvent {
    }
}
