package com.sydato.android.admin.sessions.util;

/**
 * Posted when the selected location of the picker was cleared.
 */
public class SelectedLocationClearedEvent {
}
