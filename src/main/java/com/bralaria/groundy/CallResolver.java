/*
 * Base for a unit of background work. Groundy creates a subclass by class name and hands it
 * context, parameters and receiver through init. It then calls updateData and prepareResult in
 * that order and reads the result code last.
 */
package com.bralaria.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * A background call run by Groundy: updateData does the work, prepareResult follows it. The result
 * code stays Groundy.STATUS_ERROR unless the call sets another.
 */
public abstract class CallResolver {
    private Context mContext;
    private Bundle mParameters;
    private ResultReceiver mReceiver;
    /**
     * Groundy passes this code straight to the receiver, so a call that ends without
     * setResultCode(Groundy.STATUS_FINISHED) reaches ReceiverFragment as an error.
     */
    private int mResultCode = Groundy.STATUS_ERROR;

    protected abstract void updateData();

    protected abstract void prepareResult();

    void init(Context context, Bundle parameters, ResultReceiver receiver) {
        mContext = context;
        mParameters = parameters;
        mReceiver = receiver;
    }

    protected Context getContext() {
        return mContext;
    }

    protected Bundle getParameters() {
        return mParameters;
    }

    protected ResultReceiver getReceiver() {
        return mReceiver;
    }

    protected void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    int getResultCode() {
        return mResultCode;
    }
}
