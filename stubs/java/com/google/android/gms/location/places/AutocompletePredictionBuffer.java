/*
 * Stand-in for AutocompletePredictionBuffer of the Places API (play-services-places, not served):
 * the predictions of one query. It is a real DataBuffer and Result of play-services-basement, so
 * DataBufferUtils.freezeAndClose and Status work on it.
 */
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Copies the given predictions and keeps a fixed status. Close and release both empty the copy, so
 * the count drops to 0.
 */
public class AutocompletePredictionBuffer implements DataBuffer<AutocompletePrediction>, Result {
    private final Status status;
    private final List<AutocompletePrediction> predictions;
    private boolean closed;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = new ArrayList<>(predictions);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    @Override
    public Iterator<AutocompletePrediction> singleRefIterator() {
        return iterator();
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void release() {
        closed = true;
        predictions.clear();
    }
}
