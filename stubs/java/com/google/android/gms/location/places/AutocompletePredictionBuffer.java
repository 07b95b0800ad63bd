// Stand-in for the Places API of Google Play services (com.google.android.gms.location.places,
// not served). The predictions of a search with its status; here always
// empty, with the status that Google's service cannot be reached.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> implements Result {
    private final Status status;

    AutocompletePredictionBuffer(Status status) {
        super(null);
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public AutocompletePrediction get(int position) {
        // This always throws, since the buffer has no rows. The Places API buffer returns the
        // prediction at that position.
        throw new IndexOutOfBoundsException("no prediction " + position + " of " + getCount());
    }
}
