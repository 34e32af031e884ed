/*
 * Queues work through an IntentService. queue packs the resolver's class name, the receiver and
 * the parameters into an Intent. onHandleIntent, on the service's worker thread, rebuilds the
 * resolver from that name, runs it and reports codes to the receiver. No state is kept between
 * intents.
 */
package com.bralaria.groundy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Runs CallResolvers off the UI thread, one at a time, in its own service. The receiver gets
 * STATUS_RUNNING first, then the resolver's result code; a resolver that throws ends with
 * STATUS_ERROR.
 */
public class Groundy extends IntentService {
    public static final int STATUS_RUNNING = 224;
    public static final int STATUS_FINISHED = 200;
    public static final int STATUS_ERROR = 232;
    private static final String EXTRA_RESOLVER = "com.bralaria.groundy.resolver";
    private static final String EXTRA_RECEIVER = "com.bralaria.groundy.receiver";
    private static final String EXTRA_PARAMETERS = "com.bralaria.groundy.parameters";

    public Groundy() {
        super(Groundy.class.getSimpleName());
    }

    /**
     * Only the class name travels in the Intent, so the resolver needs an accessible no-argument
     * constructor for newInstance to rebuild it.
     */
    public static void queue(Context context, Class<? extends CallResolver> resolver, ResultReceiver receiver, Bundle parameters) {
        Intent intent = new Intent(context, Groundy.class);
        intent.putExtra(EXTRA_RESOLVER, resolver.getName());
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_PARAMETERS, parameters);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        Bundle parameters = intent.getBundleExtra(EXTRA_PARAMETERS);
        send(receiver, STATUS_RUNNING);
        int resultCode;
        try {
            CallResolver resolver = (CallResolver) Class.forName(intent.getStringExtra(EXTRA_RESOLVER)).newInstance();
            // A call queued without parameters gets Bundle.EMPTY, so getParameters never returns
            // null inside a resolver.
            resolver.init(this, parameters == null ? Bundle.EMPTY : parameters, receiver);
            resolver.updateData();
            resolver.prepareResult();
            resultCode = resolver.getResultCode();
        } catch (Exception e) {
            Log.e("groundy", "The call failed", e);
            resultCode = STATUS_ERROR;
        }
        // Reached on success and failure alike; send passes no data, so onFinished and onError in
        // ReceiverFragment always get a null Bundle from Groundy.
        send(receiver, resultCode);
    }

    /**
     * A null receiver turns both reports into no-ops, so queue accepts a null receiver.
     */
    private static void send(ResultReceiver receiver, int resultCode) {
        if (receiver != null) {
            receiver.send(resultCode, null);
        }
    }
}
