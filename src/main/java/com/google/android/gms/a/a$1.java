package com.google.android.gms.a;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api$ApiOptions$NoOptions;
import com.google.android.gms.common.api.Api$a;
import com.google.android.gms.common.api.Api$b;
import com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener;
import com.google.android.gms.internal.jg;
import com.google.android.gms.internal.kb;

final class a$1 implements Api$b {
    @Override
    public Api$a a(Context context, Looper looper, jg clientSettings, Object apiOptions,
            GoogleApiClient$ConnectionCallbacks connectionCallbacks,
            GoogleApiClient$OnConnectionFailedListener onConnectionFailedListener) {
        return a(context, looper, clientSettings, (Api$ApiOptions$NoOptions) apiOptions, connectionCallbacks,
                onConnectionFailedListener);
    }

    public kb a(Context context, Looper looper, jg clientSettings, Api$ApiOptions$NoOptions apiOptions,
            GoogleApiClient$ConnectionCallbacks connectionCallbacks,
            GoogleApiClient$OnConnectionFailedListener onConnectionFailedListener) {
        return new kb(context, looper, connectionCallbacks, onConnectionFailedListener, clientSettings.a(),
                (String[]) clientSettings.c().toArray(new String[0]));
    }

    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }
}
