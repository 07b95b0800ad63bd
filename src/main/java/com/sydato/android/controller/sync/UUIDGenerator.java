/*
 * Generates identifiers as random version-4 UUID strings, 36 characters with hyphens.
 */
package com.sydato.android.controller.sync;

import com.sydato.android.persistence.migration.GUIDGenerator;

import java.util.UUID;

public class UUIDGenerator implements GUIDGenerator {

    @Override
    public String generate() {
        return UUID.randomUUID().toString();
    }
}
