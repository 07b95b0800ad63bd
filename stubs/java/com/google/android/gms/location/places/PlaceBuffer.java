// Stand-in for the Places API of Google Play services (com.google.android.gms.location.places,
// not served). The places of a lookup with its status; here always empty,
// with the status that Google's service cannot be reached.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

public class PlaceBuffer extends AbstractDataBuffer<Place> implements Result {
    private final Status status;

    PlaceBuffer(Status status) {
        super(null);
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Place get(int position) {
        // Throws for every position, since this stub holds no place, unlike the real buffer, which
        // returns one.
        throw new IndexOutOfBoundsException("no place " + position + " of " + getCount());
    }
}
