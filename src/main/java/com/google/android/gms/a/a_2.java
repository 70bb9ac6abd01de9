package com.google.android.gms.a;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Api$b;
import com.google.android.gms.common.api.Api$c;
import com.google.android.gms.common.api.Scope;

@Deprecated
public final class a_2 {
    static final Api$c a = new Api$c();
    private static final Api$b d = new a$1();
    public static final Scope b = new Scope("https://www.googleapis.com/auth/appstate");
    public static final Api c = new Api(a_2.d, a_2.a, a_2.b);
}
