package com.sydato.android.messaging.event;

/**
 * Asks the guide container to open its menu.
 */
public class MenuEvent extends Event {
}
